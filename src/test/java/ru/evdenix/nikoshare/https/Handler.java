package ru.evdenix.nikoshare.https;

import java.net.*;

// Sends https requests to the test's server (-Dserver).
public class Handler extends URLStreamHandler {
    @Override
    protected URLConnection openConnection(URL url) throws java.io.IOException {
        return new URL(new URL(System.getProperty("server")), url.getPath()).openConnection();
    }
}
