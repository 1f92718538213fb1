package com.dorvator.pipidao.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The replacement server's data, part of the replacement of the app's backend: named tables of rows,
 * loaded from seed.json beside this class. Field names are the upper-case names the app reads.
 *
 * Tables in the seed (one row per map; lists are java.util.Lists):
 *  users     ID, USERTEL, PASSWORD, USERNAME, PETNAME, USERFACE, SIGNATURES, SEX, USEREMAIL, REGION, ROLENAME,
 *            FRIENDS (ids; the friendships of both getUserFriends and the chat contacts), NICK (chat nickname)
 *  cities    NAME (without 市), ZBY (lat), ZBX (lng)
 *  spots     ID, CITY, NAME, ENNAME, ADDRESS, LEVEL, THUMBNAILS, PHOTOS (paths), VIEWCOUNT, COMMENTCOUNT,
 *            PRAISECOUNT, INTRODUCE, TRAFFICINFO (html), ZBY, ZBX
 *  guides    ID (= the guide's user id), CITY, REALNAME, BIRTHDAY, GUIDEAGE, WORKUNIT, TOURICCARD, TGCCARDLEVEL,
 *            TGQCARD, INTEREST, CHARACTER, RESUMES, SELFINTRODUCE, TOTALSCORE, GUIDEIMGS [{AGUID, IMGPATH, ADDDATE}]
 *  lines     ID, CITY, NAME, AGENCYNAME, IMAGEPATH, AGENCYIMAPATH, VIEWCOUNT, COMMENTCOUNT
 *  adverts   ID, CITY, IMAGEPATH, URL (without scheme)
 *  travels   ID, USERID, NAME, INFO, ADDDATE, VIEWCOUNT, COMMENTCOUNT, PRAISECOUNT, PHOTOS, ZBX, ZBY, ADDRESS
 *  groups    ID (the chat group id = the backend hxid), GROUPNAME, DESCRIPTION, GROUPUSERID (owner), GROUPHEAD,
 *            MEMBERS (user ids, owner first), MEMBERSONLY, PUBLIC (booleans)
 *  invitations ID, FROM, TO, REASON (pending friend invitations);  applications ID, GROUPID, USERID, REASON
 *  messages  ID, FROM, TO, GROUP (boolean), TEXT, TIME (ms), HIDDEN (user ids who deleted the conversation)
 *  images    path -> colour "RRGGBB" of a generated solid PNG (the seed's pictures)
 *  sounds    path -> pitch in Hz of a generated one-second WAV tone (the seed's voice guides)
 * Any other table name an area asks for through {@link #table} starts empty.
 */
public class State {
    /** Rows per page of every paged list. */
    public static final int PAGE = 5;

    private Row db = new Row();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private int seq;

    /** One record: field name to a String, number, Boolean, List or Row. */
    public static class Row extends LinkedHashMap<String, Object> {
        public String s(String key) {
            Object value = get(key);
            return value == null ? "" : String.valueOf(value);
        }

        /** The list under key, created empty when absent so that changes stay in the row. */
        @SuppressWarnings("unchecked")
        public <T> List<T> list(String key) {
            if (!(get(key) instanceof List)) {
                put(key, new ArrayList<Object>());
            }
            return (List<T>) get(key);
        }

        /** A reply row of the given fields; "OUT:IN" gives field IN under the name OUT. */
        public Row pick(String... fields) {
            Row out = new Row();
            for (String field : fields) {
                int colon = field.indexOf(':');
                Object value = get(colon < 0 ? field : field.substring(colon + 1));
                out.put(colon < 0 ? field : field.substring(0, colon), value == null ? "" : value);
            }
            return out;
        }
    }

    synchronized void load() {
        try {
            String text = new String(ReplacementServer.readAll(State.class.getResourceAsStream("seed.json")), "UTF-8");
            db = (Row) convert(new JSONObject(text));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
        uploads.clear();
        seq = 100000;
    }

    private static Object convert(Object value) throws Exception {
        if (value instanceof JSONObject) {
            Row row = new Row();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                row.put(key, convert(((JSONObject) value).get(key)));
            }
            return row;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(convert(((JSONArray) value).get(i)));
            }
            return list;
        }
        return value;
    }

    /** The rows of a table (created empty when the seed has none). */
    public List<Row> table(String name) {
        return db.list(name);
    }

    public Row find(String table, String field, String value) {
        for (Row row : table(table)) {
            if (row.s(field).equals(value)) {
                return row;
            }
        }
        return null;
    }

    public List<Row> where(String table, String field, String value) {
        List<Row> rows = new ArrayList<Row>();
        for (Row row : table(table)) {
            if (row.s(field).equals(value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    public Row user(String id) {
        return find("users", "ID", id);
    }

    /** The user with this id, or an empty row (whose fields pick as ""), as the replies join a row's author. */
    public Row author(String id) {
        Row user = user(id);
        return user == null ? new Row() : user;
    }

    /** A new id, unique across tables (seed ids stay below 100000). */
    public String newId() {
        return String.valueOf(++seq);
    }

    /** The current time as the replies write dates added now. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The city name as the seed holds it: "杭州市" and "杭州" are the same city. */
    public static String city(String name) {
        return name == null ? "" : name.trim().replaceFirst("市$", "");
    }

    /** Page n (from 1) of PAGE rows; empty past the end or for a page that is not a number. */
    public static <T> List<T> page(List<T> rows, String page) {
        int n;
        try {
            n = Integer.parseInt(page);
        } catch (NumberFormatException e) {
            return new ArrayList<T>();
        }
        int from = Math.max(0, (n - 1) * PAGE);
        return new ArrayList<T>(rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE, rows.size())));
    }

    /** Decodes uploaded Base64 images joined by "|", keeps them and returns the relative paths they are served at. */
    public List<String> saveImages(String joined) {
        List<String> paths = new ArrayList<String>();
        for (String part : joined == null ? new String[0] : joined.split("\\|")) {
            byte[] bytes = Base64.getMimeDecoder().decode(part.trim());
            if (bytes.length > 0) {
                String path = "upload/" + newId() + (bytes[0] == (byte) 0x89 ? ".png" : ".jpg");
                uploads.put(path, bytes);
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * The image stored at a relative path: an upload, or a solid PNG of the seed's colour, or a tone of
     * the seed's sounds; null if none.
     */
    byte[] image(String path) throws IOException {
        if (uploads.containsKey(path)) {
            return uploads.get(path);
        }
        Object pitch = db.containsKey("sounds") ? ((Row) db.get("sounds")).get(path) : null;
        if (pitch != null) {
            return tone(((Number) pitch).doubleValue());
        }
        Object colour = ((Row) db.get("images")).get(path);
        if (colour == null) {
            return null;
        }
        BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 80; y++) {
                image.setRGB(x, y, Integer.parseInt(colour.toString(), 16));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A one-second tone of the given pitch as a WAV file, 8 kHz 8-bit mono. */
    private static byte[] tone(double hz) {
        int rate = 8000;
        ByteBuffer wav = ByteBuffer.allocate(44 + rate).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + rate).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(rate);
        for (int i = 0; i < rate; i++) {
            wav.put((byte) (128 + 100 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return wav.array();
    }
}
