// Stand-in for Minecraft's MultiBufferSource: nothing is buffered or drawn.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    class BufferSource implements MultiBufferSource {
        public void endBatch() {
        }
    }
}
