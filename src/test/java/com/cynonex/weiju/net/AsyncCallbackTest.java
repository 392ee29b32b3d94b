/*
 * Runs an EchoRequest through AsyncCallback against StubServer and checks where each outcome
 * lands. A handler's answer reaches the success callback. A thrown error code reaches the error
 * listener as SYSERROR_ERROR, with the ServerResponse as its cause. A stopped server gives
 * NO_CONNECTION_ERROR. execute wires both listeners to the test's fields, which stay null unless
 * they are called.
 */
package com.cynonex.weiju.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import com.cynonex.weiju.net.response.ServerResponse;
import com.cynonex.weiju.server.Answer;
import com.cynonex.weiju.server.StubServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The request framework against the server stand-in: an answer, an error code and no server.
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncCallbackTest {

    /** A request of this test's own; its handler answers the text it was sent in capitals. */
    public static class EchoRequest extends AsyncCallback<EchoResponse> {
        /**
         * Sent as the request body's text property, which the handlers read.
         */
        private final String text;

        EchoRequest(String text) {
            this.text = text;
        }
    }

    public static class EchoResponse {
        private String text;
    }

    private StubServer server;
    private EchoResponse received;
    private NetworkError.ErrorKind errorKind;
    private Object errorCause;

    @Before
    public void setUp() {
        server = StubServer.start();
        // Points JsonConverter at the server's host and API port before any request is made.
        JsonConverter.getInstance().setServer("www.server.example", StubServer.API_PORT);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private void execute(String text) {
        EchoRequest request = new EchoRequest(text);
        request.setCallback(request.new Callback() {
            @Override
            public void onSuccess(EchoResponse response) {
                received = response;
            }
        });
        request.setErrorListener((kind, cause) -> {
            errorKind = kind;
            errorCause = cause;
        });
        request.execute();
    }

    @Test
    public void answerReachesCallbackBeforeExecuteReturns() {
        server.handle("EchoRequest", false, (body, session) -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("text", body.get("text").getAsString().toUpperCase());
            return answer;
        });

        execute("open door");

        // Checked right after execute returns, so the answer was delivered synchronously.
        assertEquals("OPEN DOOR", received.text);
        assertNull(errorKind);
    }

    @Test
    public void errorCodeReachesErrorListener() {
        server.handle("EchoRequest", false, (body, session) -> {
            throw Answer.error("20102", "no such record");
        });

        execute("open door");

        assertNull(received);
        assertEquals(NetworkError.ErrorKind.SYSERROR_ERROR, errorKind);
        // The cause is the server's response, carrying its error code and message.
        assertEquals("20102", ((ServerResponse) errorCause).getErrorCode());
        assertEquals("no such record", ((ServerResponse) errorCause).getMessage());
    }

    @Test
    public void noServerIsConnectionError() {
        // Stopped before the request, so the connection itself fails.
        StubServer.stop();

        execute("open door");

        assertNull(received);
        assertEquals(NetworkError.ErrorKind.NO_CONNECTION_ERROR, errorKind);
    }
}
