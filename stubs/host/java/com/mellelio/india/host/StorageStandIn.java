package com.mellelio.india.host;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in (test side) for Firebase Storage, the host firebasestorage.googleapis.com that
 * MusicLibrary downloads the catalogue from. Answers GET /v0/b/BUCKET/o/OBJECT?alt=media, OBJECT
 * being the url-encoded object name, with the file stubs/host/storage/BUCKET/OBJECT (paths from
 * the project root, the tests' working directory), and 404 for an object it doesn't hold.
 * Host.storage() runs it; HostApplication sends the app's storage requests to it.
 */
public class StorageStandIn extends Dispatcher {

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        // The path segments come decoded: "FMRadioIndia%2Fversion.json" is "FMRadioIndia/version.json".
        List<String> path = request.getRequestUrl().pathSegments();
        // Ignores alt=media and the fixed segments; Firebase Storage returns metadata JSON without
        // alt=media.
        File file = path.size() == 5 ? new File("stubs/host/storage/" + path.get(2), path.get(4)) : null;
        if (file == null || !file.isFile()) {
            return new MockResponse().setResponseCode(404);
        }
        try {
            return new MockResponse().setHeader("Content-Type", "application/json")
                    .setBody(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
