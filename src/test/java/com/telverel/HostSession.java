package com.telverel;

import gamehost.GameHost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Drives the console host on a fresh world folder, line by line, and hands back what each batch of lines printed.
 */
public class HostSession implements AutoCloseable {
    public final GameHost host;
    public final Path world;
    /**
     * Every host line prints into this one buffer. run resets it first, so each call returns only
     * what its own lines printed.
     */
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public HostSession() {
        try {
            this.world = Files.createTempDirectory("telverel-world");
            this.host = new GameHost(world, new PrintStream(buffer, true, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            // Reflective failures from building the host become unchecked, so tests need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the lines and returns everything they printed.
     */
    public String run(String... lines) {
        buffer.reset();
        for (String line : lines) {
            host.run(line);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        // Only the server is stopped; the temporary world folder stays on disk.
        host.stopServer();
    }
}
