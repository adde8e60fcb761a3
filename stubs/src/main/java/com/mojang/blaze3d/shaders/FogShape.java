// Stand-in for Blaze3D's FogShape (the fog's form, needed by ViewportEvent.RenderFog's constructor).
package com.mojang.blaze3d.shaders;

public enum FogShape { SPHERE, CYLINDER }
