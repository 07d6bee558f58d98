// Stand-in for the Facebook SDK's GraphRequest: sends the request over HTTP, off the main thread,
// to the Graph server whose base URL the system property graph.url gives (GraphServer in stubs/
// by default on this machine), and delivers the callback on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static final String BOUNDARY = "graph-request-boundary";
    private final String graphPath;
    private Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    public static String baseUrl() {
        return System.getProperty("graph.url", "http://localhost:8080");
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Thread() {
            @Override
            public void run() {
                final GraphResponse response = execute();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted(response);
                    }
                });
            }
        }.start();
    }

    private GraphResponse execute() {
        try {
            URI base = URI.create(baseUrl());
            String path = base.getPath() + "/" + graphPath.replaceAll("^/+|/+$", "");
            String url = new URI(base.getScheme(), base.getAuthority(), path, null, null).toASCIIString();
            HttpURLConnection connection;
            if (httpMethod == HttpMethod.GET) {
                StringBuilder query = new StringBuilder();
                for (String key : parameters.keySet()) {
                    query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(key, "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
                }
                connection = (HttpURLConnection) new URL(url + query).openConnection();
            } else {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                writeMultipart(connection.getOutputStream());
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
                    : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1;) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new GraphResponse(body.toString("UTF-8"));
        } catch (Exception e) {
            return GraphResponse.error(e.toString());
        }
    }

    private void writeMultipart(OutputStream out) throws IOException {
        for (String key : parameters.keySet()) {
            Object value = parameters.get(key);
            StringBuilder head = new StringBuilder("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"")
                    .append(key).append('"');
            if (value instanceof byte[]) {
                head.append("; filename=\"").append(key).append(".jpg\"\r\nContent-Type: image/jpeg");
            }
            out.write(head.append("\r\n\r\n").toString().getBytes(StandardCharsets.UTF_8));
            out.write(value instanceof byte[] ? (byte[]) value : String.valueOf(value).getBytes(StandardCharsets.UTF_8));
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
        out.close();
    }
}
