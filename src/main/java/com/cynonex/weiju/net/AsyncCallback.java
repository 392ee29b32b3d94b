package com.cynonex.weiju.net;

import com.cynonex.weiju.UserSession;
import com.cynonex.weiju.net.response.ServerResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/**
 * The base of every request to the community server. A request is sent as an HTTP POST to
 * {@code http://<host>:<port>/<simple class name>} with its own fields as a JSON body, the session
 * token in the header {@code token}; the answer is a JSON object with {@code errorCode} ("0" =
 * success) and {@code message} beside the fields of {@code T}. A request built with an absolute URL
 * fetches that URL instead.
 * <p>
 * {@link #execute()} is synchronous: it sends the request on the calling thread and calls the
 * {@link Callback} or the {@link ErrorListener} before it returns. It may be run again.
 *
 * @param <T> the type of the answer
 */
public abstract class AsyncCallback<T> {

    private static final String TAG = "AsyncCallback";
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 20000;

    /** Receives the failure of a request. */
    public interface ErrorListener {
        /**
         * @param kind  what failed
         * @param cause the {@link ServerResponse} for {@link NetworkError.ErrorKind#SYSERROR_ERROR},
         *              else the transport failure or null
         */
        void onError(NetworkError.ErrorKind kind, Object cause);
    }

    /**
     * Receives the answer of a request. Each of the four methods is called with it; a callback
     * overrides the one it uses.
     */
    public class Callback {
        public Callback() {
        }

        public void onSuccess(T response) {
        }

        public void onLoaded(T response) {
        }

        public void onResult(T response) {
        }

        public void onResponse(T response) {
        }
    }

    private transient String absoluteUrl;
    private transient Callback callback;
    private transient ErrorListener errorListener;
    private transient String responseString;

    protected AsyncCallback() {
    }

    /** A request that fetches the given absolute URL. */
    protected AsyncCallback(String absoluteUrl) {
        this.absoluteUrl = absoluteUrl;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setListener(Callback callback) {
        setCallback(callback);
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    /** The raw body of the last answer, or null. */
    public String getResponseString() {
        return responseString;
    }

    public String getResponseJson() {
        return responseString;
    }

    /** The URL this request is sent to. */
    public String getUrl() {
        if (absoluteUrl != null) {
            return absoluteUrl;
        }
        return JsonConverter.getInstance().getServerUrl() + getClass().getSimpleName();
    }

    /** Sends the request and delivers its answer before it returns. */
    public void execute() {
        JsonConverter converter = JsonConverter.getInstance();
        String body;
        try {
            body = send(converter);
        } catch (SocketTimeoutException e) {
            fail(NetworkError.ErrorKind.TIMEOUT_ERROR, e);
            return;
        } catch (ConnectException | UnknownHostException | NoRouteToHostException e) {
            fail(NetworkError.ErrorKind.NO_CONNECTION_ERROR, e);
            return;
        } catch (HttpStatusException e) {
            fail(e.status == 401 || e.status == 403 ? NetworkError.ErrorKind.AUTH_FAILURE_ERROR
                    : NetworkError.ErrorKind.SERVER_ERROR, e);
            return;
        } catch (IOException e) {
            fail(NetworkError.ErrorKind.NETWORK_ERROR, e);
            return;
        }
        responseString = body;
        T response;
        try {
            JsonElement element = JsonParser.parseString(body);
            if (element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                ServerResponse status = converter.fromJson(object, ServerResponse.class);
                if (!status.isSuccess()) {
                    fail(NetworkError.ErrorKind.SYSERROR_ERROR, status);
                    return;
                }
            }
            response = converter.fromJson(element, responseType());
        } catch (JsonParseException | IllegalStateException e) {
            fail(NetworkError.ErrorKind.PARSE_ERROR, e);
            return;
        }
        Callback target = callback;
        if (target != null) {
            target.onSuccess(response);
            target.onLoaded(response);
            target.onResult(response);
            target.onResponse(response);
        }
    }

    private String send(JsonConverter converter) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(getUrl()).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            if (absoluteUrl == null) {
                byte[] data = converter.toJson(this).getBytes(StandardCharsets.UTF_8);
                converter.log(TAG, "POST " + getUrl() + " " + new String(data, StandardCharsets.UTF_8));
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                String token = UserSession.getInstance() == null ? null
                        : UserSession.getInstance().getToken();
                if (token != null && !token.isEmpty()) {
                    connection.setRequestProperty("token", token);
                }
                OutputStream out = connection.getOutputStream();
                out.write(data);
                out.close();
            } else {
                converter.log(TAG, "GET " + getUrl());
            }
            int status = connection.getResponseCode();
            if (status >= 300) {
                throw new HttpStatusException(status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            String body = buffer.toString("UTF-8");
            converter.log(TAG, "answer " + status + " " + body);
            return body;
        } finally {
            connection.disconnect();
        }
    }

    private void fail(NetworkError.ErrorKind kind, Object cause) {
        JsonConverter.getInstance().log(TAG, getClass().getSimpleName() + " failed: " + kind
                + " " + cause);
        ErrorListener listener = errorListener;
        if (listener != null) {
            listener.onError(kind, cause);
        }
    }

    private Type responseType() {
        Class<?> type = getClass();
        while (type.getSuperclass() != AsyncCallback.class) {
            type = type.getSuperclass();
        }
        Type generic = type.getGenericSuperclass();
        if (generic instanceof ParameterizedType) {
            return ((ParameterizedType) generic).getActualTypeArguments()[0];
        }
        return Object.class;
    }

    private static final class HttpStatusException extends IOException {
        final int status;

        HttpStatusException(int status) {
            super("HTTP " + status);
            this.status = status;
        }
    }
}
