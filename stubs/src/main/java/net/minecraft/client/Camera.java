// Stand-in for Minecraft's Camera: passed with the viewport events; its state is not modelled (nothing is drawn).
package net.minecraft.client;

public class Camera {
}
