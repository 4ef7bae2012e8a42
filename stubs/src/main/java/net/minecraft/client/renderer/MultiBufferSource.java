// Stand-in for the game: geometry buffers by render type; nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private static final VertexConsumer NOTHING = new VertexConsumer() {
        };

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return NOTHING;
        }

        public void endBatch() {
        }

        public void endBatch(RenderType type) {
        }
    }
}
