package com.brinoto.videos.trim;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.WritableByteChannel;

/**
 * A WritableByteChannel over an OutputStream that collects writes in a 1 MB buffer, so the many
 * small writes of an MP4 builder reach the stream in large blocks. close() writes what is left
 * and leaves the stream open for its owner to close.
 */
public class BufferedWritableFileByteChannel implements WritableByteChannel {
    private static final int BUFFER_CAPACITY = 1 << 20;

    private final OutputStream outputStream;
    private final byte[] buffer = new byte[BUFFER_CAPACITY];
    private int length;
    private boolean open = true;

    public BufferedWritableFileByteChannel(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    @Override
    public int write(ByteBuffer src) throws IOException {
        if (!open) {
            throw new ClosedChannelException();
        }
        int written = src.remaining();
        while (src.hasRemaining()) {
            if (length == buffer.length) {
                dump();
            }
            int n = Math.min(src.remaining(), buffer.length - length);
            src.get(buffer, length, n);
            length += n;
        }
        return written;
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public void close() throws IOException {
        if (open) {
            dump();
            outputStream.flush();
            open = false;
        }
    }

    private void dump() throws IOException {
        outputStream.write(buffer, 0, length);
        length = 0;
    }
}
