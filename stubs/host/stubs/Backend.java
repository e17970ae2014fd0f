// Stand-in for MakeEasy's JSON web API, which can't be had here: written from the app's callers, it keeps
// devices, questions and answers in memory behind the JDK's HTTP server and answers in the shapes the app parses.
// It routes on the last segment of the path. Run it on its own with `java stubs/host/stubs/Backend.java`
// (port: the BACKEND_PORT setting, 8080 when unset); the tests start it in their own JVM.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class Backend {
    private static final int PAGE = 10;

    private static final class Device {
        String id, name, bal, app, status;
    }

    private static final class Question {
        String cid, question, details, tags, date, creator;
        final List<Answer> answers = new ArrayList<>();
    }

    private static final class Answer {
        String nid, details, date, type, creator;
        Question question;
    }

    private final HttpServer server;
    private final Map<String, Device> devices = new HashMap<>();
    private final List<Question> questions = new ArrayList<>();
    private int nextId = 1;

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        String port = System.getenv("BACKEND_PORT");
        Backend backend = start(port == null || port.isEmpty() ? 8080 : Integer.parseInt(port));
        System.out.println("MakeEasy backend stand-in on http://localhost:" + backend.port() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String body;
        int code = 200;
        synchronized (this) {
            if (endpoint.equals("get_device")) {
                body = device(query.get("hash"));
            } else if (!authorized(query.get("auth"))) {
                body = status(false, "Unauthorized request");
            } else {
                body = answer(endpoint, query);
            }
            if (body == null) {
                code = 404;
                body = status(false, "Unknown endpoint " + endpoint);
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Values are form-decoded; auth and hash are Base64, whose '+' stays. */
    private static Map<String, String> parse(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            if (key.equals("auth") || key.equals("hash")) value = value.replace("+", "%2B");
            query.put(key, URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static String unbase64(String value) {
        try {
            return new String(Base64.getDecoder().decode(value.replaceAll("\\s", "")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** auth is the Base64 of today's date as dd/MM/yyyy followed by "makeeasy"; the server's digits are its own, 0-9. */
    private static boolean authorized(String auth) {
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date()) + "makeeasy";
        return auth != null && today.equals(unbase64(auth));
    }

    /** hash: Base64 of "type&md&name&balance&pre&app&status&device", md and pre made from today's date. */
    private String device(String hash) {
        String text = hash == null ? null : unbase64(hash);
        String[] parts = text == null ? new String[0] : text.split("&", -1);
        if (parts.length < 8 || !parts[1].equals(today(true)) || !parts[parts.length - 4].equals(today(false))) {
            return result("0", "Invalid request", null);
        }
        String did = parts[parts.length - 1];
        Device device = devices.get(did);
        if (parts[0].equals("0")) {
            return device == null ? result("2", "New device", null) : result("1", "Welcome back", data(did, device));
        }
        if (!parts[0].equals("1")) return result("0", "Invalid request", null);
        if (device == null) {
            device = new Device();
            device.id = String.valueOf(nextId++);
            devices.put(did, device);
        }
        device.name = String.join("&", Arrays.copyOfRange(parts, 2, parts.length - 5));
        device.bal = parts[parts.length - 5];
        device.app = parts[parts.length - 3];
        device.status = parts[parts.length - 2];
        return result("1", "Your balance is now " + device.bal + " points", null);
    }

    /** md (true) or pre (false), as HashGenerator.makeHash makes them from today's date. */
    private static String today(boolean md) {
        Calendar now = Calendar.getInstance();
        int weekDay = now.get(Calendar.DAY_OF_WEEK) - 1;
        int yearDay = now.get(Calendar.DAY_OF_YEAR) - 1;
        String day = new SimpleDateFormat("dd", Locale.US).format(now.getTime());
        String month = new SimpleDateFormat("MM", Locale.US).format(now.getTime());
        if (md) return String.valueOf(Integer.parseInt(month) + weekDay + yearDay + Integer.parseInt(day));
        return month + weekDay + yearDay + day;
    }

    private String answer(String endpoint, Map<String, String> q) {
        switch (endpoint) {
            case "get_question":
                return questions(questions, q);
            case "get_search": {
                List<Question> found = new ArrayList<>();
                for (Question question : questions) {
                    for (String tag : question.tags.split(",")) {
                        if (tag.trim().equalsIgnoreCase(q.getOrDefault("tag", ""))) {
                            found.add(question);
                            break;
                        }
                    }
                }
                return questions(found, q);
            }
            case "get_answer": {
                Question question = question(q.get("id"));
                if (question == null) return status(false, "No such question");
                StringBuilder posts = new StringBuilder();
                for (Answer a : page(question.answers, q)) {
                    posts.append(posts.length() == 0 ? "" : ",").append(String.format(
                        "{\"nid\":%s,\"question\":%s,\"date\":%s,\"details\":%s,\"type\":%s,\"creator\":%s}",
                        json(a.nid), json(question.question), json(a.date), json(a.details), json(a.type), json(a.creator)));
                }
                return "{\"posts\":[" + posts + "]}";
            }
            case "add_question": {
                if (missing(q, "que", "des", "tag", "cre")) return status(false, "Fill all the fields");
                Question question = new Question();
                question.cid = String.valueOf(nextId++);
                question.date = now();
                question.creator = q.get("cre");
                edit(question, q);
                questions.add(question);
                return status(true, "Question added");
            }
            case "update_question": {
                Question question = question(q.get("cid"));
                if (question == null) return status(false, "No such question");
                if (missing(q, "que", "des", "tag", "cre")) return status(false, "Fill all the fields");
                edit(question, q);
                return status(true, "Question updated");
            }
            case "delete_question": {
                Question question = question(q.get("cid"));
                if (question == null) return status(false, "No such question");
                questions.remove(question);
                return status(true, "Question deleted");
            }
            case "add_answer": {
                Question question = question(q.get("que"));
                if (question == null) return status(false, "No such question");
                if (missing(q, "des", "cre")) return status(false, "Fill all the fields");
                Answer a = new Answer();
                a.nid = String.valueOf(nextId++);
                a.date = now();
                a.type = "option";
                a.creator = q.get("cre");
                a.details = q.get("des");
                a.question = question;
                question.answers.add(a);
                return status(true, "Answer added");
            }
            case "update_answer": {
                Answer a = answer(q.get("nid"));
                if (a == null) return status(false, "No such answer");
                if (missing(q, "des", "cre")) return status(false, "Fill all the fields");
                a.details = q.get("des");
                return status(true, "Answer updated");
            }
            case "update_type": {
                Answer a = answer(q.get("nid"));
                if (a == null) return status(false, "No such answer");
                if (missing(q, "typ")) return status(false, "Fill all the fields");
                a.type = q.get("typ");
                return status(true, "Answer type updated");
            }
            case "delete_news": {
                Answer a = answer(q.get("nid"));
                if (a == null) return status(false, "No such answer");
                a.question.answers.remove(a);
                return status(true, "Answer deleted");
            }
            default:
                return null;
        }
    }

    private static void edit(Question question, Map<String, String> q) {
        question.question = q.get("que");
        question.details = q.get("des");
        question.tags = q.get("tag");
    }

    /** Newest first, ten a page. */
    private static String questions(List<Question> list, Map<String, String> q) {
        List<Question> newest = new ArrayList<>(list);
        java.util.Collections.reverse(newest);
        StringBuilder out = new StringBuilder();
        for (Question c : page(newest, q)) {
            out.append(out.length() == 0 ? "" : ",").append(String.format(
                "{\"cid\":%s,\"question\":%s,\"details\":%s,\"tags\":%s,\"date\":%s,\"creator\":%s,\"post_count\":\"%d\"}",
                json(c.cid), json(c.question), json(c.details), json(c.tags), json(c.date), json(c.creator), c.answers.size()));
        }
        return "{\"categories\":[" + out + "]}";
    }

    private static <T> List<T> page(List<T> list, Map<String, String> q) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int from = Math.min(list.size(), (page - 1) * PAGE);
        return list.subList(from, Math.min(list.size(), from + PAGE));
    }

    private Question question(String cid) {
        for (Question question : questions) {
            if (question.cid.equals(cid)) return question;
        }
        return null;
    }

    private Answer answer(String nid) {
        for (Question question : questions) {
            for (Answer a : question.answers) {
                if (a.nid.equals(nid)) return a;
            }
        }
        return null;
    }

    private static boolean missing(Map<String, String> q, String... keys) {
        for (String key : keys) {
            if (q.getOrDefault(key, "").isEmpty()) return true;
        }
        return false;
    }

    /** Dates as dd/MM/yy HH:mm:ss in Asia/Kolkata, which Constant.prettyTime reads. */
    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        return format.format(new Date());
    }

    private static String status(boolean success, String message) {
        return "{\"status\":" + json(success ? "success" : "failed") + ",\"message\":" + json(message) + "}";
    }

    private static String result(String success, String msg, String data) {
        return "{\"result\":[{\"success\":" + json(success) + ",\"msg\":" + json(msg)
            + (data == null ? "" : ",\"data\":" + data) + "}]}";
    }

    private static String data(String did, Device d) {
        return String.format("{\"id\":%s,\"did\":%s,\"name\":%s,\"bal\":%s,\"app\":%s,\"status\":%s}",
            json(d.id), json(did), json(d.name), json(d.bal), json(d.app), json(d.status));
    }

    private static String json(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < ' ') out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }
}
