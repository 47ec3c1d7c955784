package com.welnomex.command;

import com.welnomex.probe.log.ProbeLogger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The record of the work each thread does: a request (an HTTP request, or any other call that
 * enters the server, such as an EJB or IIOP request) with the sub-requests nested in it, each
 * with its names and duration, and whether it failed. When its outermost request ends, the
 * record is written to the probe's log (the link that would hand it to the managing server is
 * not part of this build). It also carries the correlation ("GPS") tokens that join a request
 * to the one it calls, or is called by, in another process.
 */
public class CommandAgent {

    private static boolean useHttpDetails = false;

    /** The open requests of the current thread, the outermost first. */
    private static final ThreadLocal open = new ThreadLocal() {
        protected Object initialValue() {
            return new LinkedList();
        }
    };

    /** The token of the correlated call the current thread makes. */
    private static final ThreadLocal gpsToken = new ThreadLocal();

    private static int nextToken = new Random().nextInt(0x1000000) + 1;

    static class Request {
        final String kind;
        final String name;
        String detail;
        final long start = System.nanoTime();
        long duration = -1; // ns
        String error;
        String gps;
        final List nested = new ArrayList();

        Request(String kind, String name, String detail) {
            this.kind = kind;
            this.name = name;
            this.detail = detail;
        }

        void write(StringBuffer out, String indent) {
            out.append(indent).append(kind).append(' ').append(name);
            if (detail != null && detail.trim().length() > 0) {
                out.append(" [").append(detail.trim()).append(']');
            }
            out.append(' ').append(new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US)).format(duration / 1e6)).append(" ms");
            if (gps != null) {
                out.append(' ').append(gps);
            }
            if (error != null) {
                out.append(" FAILED: ").append(error);
            }
            for (int i = 0; i < nested.size(); i++) {
                out.append('\n');
                ((Request) nested.get(i)).write(out, indent + "    ");
            }
        }
    }

    /** Whether the record of an HTTP request carries its URL, query and user. */
    public static void useHttpDetails(boolean flag) {
        useHttpDetails = flag;
    }

    public static void startHttpRequest(String drs, String crs, String url, String query, HttpServletRequest req, String userId) {
        String detail = drs != null && drs.equals(crs) ? "" : "crs=" + crs + " ";
        if (useHttpDetails) {
            detail += "url=" + url + (query == null || query.length() == 0 ? "" : " query=" + query) + " user=" + userId;
        }
        begin(new Request("HTTP", drs, detail));
    }

    /** As above, with the request's own query; without a mapped name (null) the request is named by its URI. */
    public static void startHttpRequest(String drs, String crs, String url, HttpServletRequest req, String userId) {
        String uri = req.getRequestURI();
        startHttpRequest(drs == null ? uri : drs, crs == null ? uri : crs, url, req.getQueryString(), req, userId);
    }

    /**
     * Ends the innermost HTTP request of the thread. The type "JSP_CANCEL_REQUEST" drops it
     * unrecorded instead.
     */
    public static void finishHttpRequest(String type, String servletClassName) {
        if ("JSP_CANCEL_REQUEST".equals(type)) {
            LinkedList stack = (LinkedList) open.get();
            int i = indexOf(stack, "HTTP");
            if (i >= 0) {
                Request cancelled = (Request) stack.get(i);
                while (stack.size() > i) {
                    stack.removeLast();
                }
                if (i > 0) {
                    ((Request) stack.get(i - 1)).nested.remove(cancelled);
                }
            }
        } else {
            finishHttpRequest(type, servletClassName, null);
        }
    }

    public static void finishHttpRequest(String type, String servletClassName, HttpServletRequest req) {
        LinkedList stack = (LinkedList) open.get();
        int i = indexOf(stack, "HTTP");
        if (i >= 0 && servletClassName != null) {
            Request request = (Request) stack.get(i);
            request.detail = ("servlet=" + servletClassName + " " + request.detail).trim();
        }
        end("HTTP");
    }

    /** The innermost open HTTP request of the thread failed with that error. */
    public static void errorHttpRequest(HttpServletRequest req, HttpServletResponse resp, String errorText) {
        LinkedList stack = (LinkedList) open.get();
        int i = indexOf(stack, "HTTP");
        if (i >= 0) {
            ((Request) stack.get(i)).error = errorText;
        } else {
            ProbeLogger.getInstance().writeLog(ProbeLogger.WARN, "REQUEST_ERROR_OUTSIDE_REQUEST", new Object[] {errorText});
        }
    }

    /** Starts a sub-request nested in the thread's open request, or a request of its own if none is open. */
    public static void beginSubRequest(String kind, String name, String detail) {
        begin(new Request(kind, name, detail));
    }

    /** Ends the innermost open sub-request of that kind (and any left open inside it). */
    public static void endSubRequest(String kind) {
        end(kind);
    }

    /** Adds a sub-request that has already ended, having taken that many milliseconds. */
    public static void addSubRequest(String kind, String name, String detail, long duration) {
        Request request = new Request(kind, name, detail);
        request.duration = duration * 1000000;
        LinkedList stack = (LinkedList) open.get();
        if (stack.isEmpty()) {
            record(request);
        } else {
            ((Request) stack.getLast()).nested.add(request);
        }
    }

    /** Whether the current thread has a request open. */
    public static boolean isRequestOpen() {
        return !((LinkedList) open.get()).isEmpty();
    }

    /** The current thread calls out of the process: it gets a new correlation token. */
    public static void startGpsRequest() {
        int token;
        synchronized (CommandAgent.class) {
            token = nextToken++;
        }
        gpsToken.set(Integer.valueOf(token));
        mark("gps-out=" + tokenText(token));
    }

    /** The 4 bytes of the current thread's correlation token, or null. */
    public static byte[] getGpsToken() {
        Integer token = (Integer) gpsToken.get();
        if (token == null) {
            return null;
        }
        int t = token.intValue();
        return new byte[] {(byte) (t >>> 24), (byte) (t >>> 16), (byte) (t >>> 8), (byte) t};
    }

    /** The correlated call of the current thread has returned. */
    public static void endGpsRequest() {
        gpsToken.remove();
    }

    /** The request the current thread serves was called with that token. */
    public static void connectGpsRequest(int token) {
        mark("gps-in=" + tokenText(token));
    }

    /** The request called with that token has been served. */
    public static void completeGpsRequest(int token) {
        LinkedList stack = (LinkedList) open.get();
        for (int i = stack.size() - 1; i >= 0; i--) {
            Request request = (Request) stack.get(i);
            if (("gps-in=" + tokenText(token)).equals(request.gps)) {
                request.gps += " complete";
                return;
            }
        }
    }

    private static String tokenText(int token) {
        String hex = "0000000" + Integer.toHexString(token);
        return hex.substring(hex.length() - 8);
    }

    private static void mark(String gps) {
        LinkedList stack = (LinkedList) open.get();
        if (!stack.isEmpty()) {
            ((Request) stack.getLast()).gps = gps;
        }
    }

    private static void begin(Request request) {
        LinkedList stack = (LinkedList) open.get();
        if (!stack.isEmpty()) {
            ((Request) stack.getLast()).nested.add(request);
        }
        stack.addLast(request);
    }

    private static void end(String kind) {
        LinkedList stack = (LinkedList) open.get();
        int i = indexOf(stack, kind);
        if (i < 0) {
            return;
        }
        long now = System.nanoTime();
        Request request = null;
        while (stack.size() > i) {
            request = (Request) stack.removeLast();
            request.duration = now - request.start;
        }
        if (i == 0) {
            record(request);
        }
    }

    /** The innermost open request of that kind, or -1. */
    private static int indexOf(LinkedList stack, String kind) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (((Request) stack.get(i)).kind.equals(kind)) {
                return i;
            }
        }
        return -1;
    }

    private static void record(Request request) {
        StringBuffer text = new StringBuffer("REQUEST ");
        request.write(text, "");
        ProbeLogger.getInstance().writeLog(text.toString());
    }
}
