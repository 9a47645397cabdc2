/*
 * The LOB values of one stand-in session (stands in for the Oracle server's LOB layer). BLOB and
 * CLOB (NCLOB, XMLTYPE) values stay in H2 BLOB/CLOB columns; a fetched LOB column value is a
 * locator naming its table, column and H2 _ROWID_. Writing it needs the row locked by the
 * session's transaction (SELECT ... FOR UPDATE), which a second H2 session tries to lock.
 * Temporary LOBs (and LOB values that no single row holds) live in the session; EMPTY_BLOB() and
 * EMPTY_CLOB() give LOBs of length 0. A BFILE is the
 * value of BFILENAME('DIR', 'name') and is read from the file in the folder that the server maps
 * to DIR. Locators are text: "T" kind ":" rowid ":" schema ":" table ":" column,
 * "X" kind ":" id for a session LOB, "F" open ":" dir ":" name for a BFILE (kind B or C, open O
 * or C).
 */
package com.inet.ora.standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps one session's LOB store and serves the LOB requests and DBMS_LOB calls that reach it. The
 * DBMS_LOB routines registered with Calls find the store through the H2 connection they run on.
 * Each operation first gets the whole value with content() and, when writing, passes the new value
 * to store(). Both choose the place to read or write by the first byte of the locator.
 */
public final class Lobs {

    static final byte LENGTH = 20, READ = 21, WRITE = 22, CREATE = 23, FREE = 24;

    /** A locator bound as a parameter value. */
    record Locator(byte[] bytes) {
    }

    /** An Oracle error of a LOB operation. */
    static final class LobError extends SQLException {
        private static final long serialVersionUID = 1L;

        LobError(int code, String text) {
            super(String.format("ORA-%05d: %s", code, text), "HY000", code);
        }
    }

    private static final String BFILE_PREFIX = "BFILE:";

    /** The LOB store of each session's H2 connection, for the DBMS_LOB routines. */
    private static final Map<Connection, Lobs> SESSIONS = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    static {
        // A NULL or empty LOB argument makes locator() throw ORA-22275 in this stub, here and in
        // the DBMS_LOB calls below, while Oracle's DBMS_LOB.GETLENGTH and DBMS_LOB.SUBSTR give
        // NULL for a NULL LOB.
        Calls.define("DBMS_LOB.GETLENGTH", (session, h2, a) -> BigDecimal.valueOf(of(h2).length(locator(a[0]))));
        Calls.define("DBMS_LOB.SUBSTR", (session, h2, a) -> of(h2).substr(locator(a[0]), number(a[1], 32767), number(a[2], 1)));
        Calls.define("DBMS_LOB.INSTR", (session, h2, a) -> BigDecimal.valueOf(of(h2).instr(locator(a[0]), a[1], number(a[2], 1),
                number(a[3], 1))));
        Calls.define("DBMS_LOB.READ", (session, h2, a) -> {
            Object data = of(h2).read(locator(a[0]), number(a[2], 1), number(a[1], 0));
            a[1] = BigDecimal.valueOf(data instanceof String t ? t.length() : ((byte[]) data).length);
            a[3] = data;
            return null;
        });
        Calls.define("DBMS_LOB.WRITE", (session, h2, a) -> {
            byte[] locator = locator(a[0]);
            int amount = number(a[1], 0);
            Object data = a[3] instanceof Locator l ? of(h2).content(l.bytes()) : a[3];
            if (binary(locator)) {
                byte[] b = data instanceof String t ? t.getBytes(StandardCharsets.UTF_8) : (byte[]) data;
                data = Arrays.copyOf(b, Math.min(b.length, amount));
            } else {
                String t = data instanceof byte[] b ? new String(b, StandardCharsets.UTF_8) : String.valueOf(data);
                data = t.substring(0, Math.min(t.length(), amount));
            }
            of(h2).write(locator, number(a[2], 1), data);
            a[0] = new Locator(locator);
            return null;
        });
        Calls.define("DBMS_LOB.TRIM", (session, h2, a) -> {
            of(h2).trim(locator(a[0]), number(a[1], 0));
            return null;
        });
        Calls.define("DBMS_LOB.FILEOPEN", (session, h2, a) -> {
            a[0] = new Locator(of(h2).openFile(locator(a[0]), true));
            return null;
        });
        Calls.define("DBMS_LOB.FILECLOSE", (session, h2, a) -> {
            a[0] = new Locator(of(h2).openFile(locator(a[0]), false));
            return null;
        });
        Calls.define("DBMS_LOB.FILEISOPEN", (session, h2, a) -> BigDecimal.valueOf(isOpen(locator(a[0])) ? 1 : 0));
        Calls.define("DBMS_PICKLER.GET_TYPE_SHAPE", (session, h2, a) -> {
            byte[] shape = NamedTypes.shape(h2, a[0] == null ? null : a[0].toString(), a[1] == null ? null : a[1].toString());
            a[4] = shape;
            return BigDecimal.valueOf(shape == null ? 1 : 0);
        });
    }

    private final Connection h2;
    private final DatabaseServer server;
    private final Map<String, Path> directories;
    private final Map<Integer, Object> temporary = new HashMap<>();
    private int nextId = 1;

    Lobs(Connection h2, DatabaseServer server) throws SQLException {
        this.h2 = h2;
        this.server = server;
        this.directories = server.directories;
        SESSIONS.put(h2, this);
        try (Statement s = h2.createStatement()) {
            s.execute("CREATE ALIAS IF NOT EXISTS BFILENAME FOR \"" + Lobs.class.getName() + ".bfilename\"");
            s.execute("CREATE DOMAIN IF NOT EXISTS BFILE AS JAVA_OBJECT");
            s.execute("CREATE ALIAS IF NOT EXISTS EMPTY_BLOB FOR \"" + Lobs.class.getName() + ".emptyBlob\"");
            s.execute("CREATE ALIAS IF NOT EXISTS EMPTY_CLOB FOR \"" + Lobs.class.getName() + ".emptyClob\"");
            s.execute("CREATE DOMAIN IF NOT EXISTS XMLTYPE AS CHARACTER LARGE OBJECT");
        }
        h2.commit();
    }

    static Lobs of(Connection h2) {
        return SESSIONS.get(h2);
    }

    private static byte[] locator(Object value) throws LobError {
        if (value instanceof Locator l) {
            return l.bytes();
        } else if (value instanceof byte[] b && b.length > 1) {
            return b;
        }
        throw new LobError(22275, "invalid LOB locator specified");
    }

    private static int number(Object value, int defaultValue) {
        return value == null ? defaultValue : new BigDecimal(value.toString().trim()).intValue();
    }

    /** EMPTY_BLOB() and EMPTY_CLOB(): a LOB of length 0, which is not NULL. */
    public static java.sql.Blob emptyBlob(Connection h2) throws SQLException {
        return h2.createBlob();
    }

    public static java.sql.Clob emptyClob(Connection h2) throws SQLException {
        return h2.createClob();
    }

    /** The value of BFILENAME in H2: a Java object column, which DESCRIBE reports as BFILE. */
    public static Object bfilename(String directory, String name) {
        return directory == null || name == null ? null : BFILE_PREFIX + directory + ":" + name;
    }

    // ---------------------------------------------------------------- queries

    /**
     * The query with H2's _ROWID_ added as a last column when its LOB columns come from one
     * table, else null.
     */
    String withRowId(String sql, String jdbcSql) {
        try (PreparedStatement p = h2.prepareStatement(jdbcSql)) {
            ResultSetMetaData md = p.getMetaData();
            String table = null;
            for (int i = 1; i <= md.getColumnCount(); i++) {
                int type = md.getColumnType(i);
                if (type == Types.BLOB || type == Types.CLOB || type == Types.NCLOB) {
                    String t = md.getSchemaName(i) + "." + md.getTableName(i);
                    if (md.getTableName(i) == null || md.getTableName(i).isEmpty() || table != null && !table.equals(t)) {
                        return null;
                    }
                    table = t;
                }
            }
            int from = topLevelFrom(sql);
            if (table == null || from < 0) {
                return null;
            }
            String rewritten = sql.substring(0, from) + ", _ROWID_ " + sql.substring(from);
            h2.prepareStatement(Session.toJdbc(rewritten)).close();
            return rewritten;
        } catch (SQLException e) {
            return null;
        }
    }

    private static int topLevelFrom(String sql) {
        int depth = 0;
        String lower = sql.toLowerCase(Locale.ROOT);
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"') {
                int end = sql.indexOf(c, i + 1);
                if (end < 0) {
                    return -1;
                }
                i = end;
            } else if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (depth == 0 && lower.startsWith("from", i) && (i == 0 || !Character.isJavaIdentifierPart(sql.charAt(i - 1)))
                    && (i + 4 >= sql.length() || !Character.isJavaIdentifierPart(sql.charAt(i + 4)))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The locator of a LOB column value of the current row, or NULL. Without a row id the value
     * is copied into a session LOB.
     */
    byte[] value(ResultSet rs, int i, int oraType, boolean rowId) throws SQLException {
        Object v = rs.getObject(i);
        if (v == null) {
            return new byte[0];
        }
        if (oraType == 114) {
            String text = v.toString();
            return text.startsWith(BFILE_PREFIX) ? ascii("FC:" + text.substring(BFILE_PREFIX.length())) : new byte[0];
        }
        String kind = oraType == 113 ? "B" : "C";
        ResultSetMetaData md = rs.getMetaData();
        if (!rowId) {
            return session(kind, oraType == 113 ? rs.getBytes(i) : rs.getString(i));
        }
        long row = rs.getLong(md.getColumnCount());
        return ascii("T" + kind + ":" + row + ":" + md.getSchemaName(i) + ":"
                + md.getTableName(i) + ":" + md.getColumnName(i));
    }

    private byte[] session(String kind, Object content) {
        int id = nextId++;
        temporary.put(id, content);
        return ascii("X" + kind + ":" + id);
    }

    /**
     * A LOB OUT value: the locator a DBMS_LOB routine hands back, or a session LOB holding the
     * value of a function (Blob, Clob, bytes or text).
     */
    byte[] outValue(Object value) throws SQLException {
        if (value instanceof Locator l) {
            return l.bytes();
        } else if (value instanceof java.sql.Blob b) {
            return session("B", b.getBytes(1, (int) b.length()));
        } else if (value instanceof java.sql.Clob c) {
            return session("C", c.getSubString(1, (int) c.length()));
        }
        return session(value instanceof byte[] ? "B" : "C", value instanceof byte[] ? value : value.toString());
    }

    /** A bind value as H2 takes it: a locator gives the LOB's content. */
    Object bindable(Object value) throws SQLException {
        return value instanceof Locator l ? h2Value(content(l.bytes())) : value;
    }

    /** Content as an H2 LOB, so that an empty one stays empty and does not become NULL. */
    private Object h2Value(Object content) throws SQLException {
        if (content instanceof String s) {
            java.sql.Clob clob = h2.createClob();
            clob.setString(1, s);
            return clob;
        }
        java.sql.Blob blob = h2.createBlob();
        blob.setBytes(1, (byte[]) content);
        return blob;
    }

    // ---------------------------------------------------------------- requests

    void handle(byte code, DataInputStream request, DataOutputStream reply) throws IOException, SQLException {
        switch (code) {
            case LENGTH -> reply.writeLong(length(readBytes(request)));
            case READ -> {
                byte[] locator = readBytes(request);
                Object data = read(locator, request.readLong(), request.readInt());
                writeBytes(reply, data instanceof String s ? s.getBytes(StandardCharsets.UTF_8) : (byte[]) data);
            }
            case WRITE -> {
                byte[] locator = readBytes(request);
                long offset = request.readLong();
                byte[] data = readBytes(request);
                write(locator, offset, binary(locator) ? data : new String(data, StandardCharsets.UTF_8));
            }
            case CREATE -> writeBytes(reply, session(request.readByte() == 'B' ? "B" : "C",
                    null));
            case FREE -> free(readBytes(request));
            default -> throw new LobError(600, "internal error code, arguments: [unknown request " + code + "]");
        }
    }

    // ---------------------------------------------------------------- LOB operations (DBMS_LOB)

    static boolean binary(byte[] locator) {
        return locator.length > 1 && (locator[0] == 'F' || locator[1] == 'B');
    }

    static boolean isFile(byte[] locator) {
        return locator.length > 0 && locator[0] == 'F';
    }

    /** The whole value: byte[] for a BLOB or BFILE, String for a CLOB. */
    Object content(byte[] locator) throws SQLException {
        String[] part = parts(locator);
        switch (locator[0]) {
            case 'X' -> {
                Integer id = Integer.valueOf(part[1]);
                if (!temporary.containsKey(id)) {
                    throw new LobError(22922, "nonexistent LOB value");
                }
                Object v = temporary.get(id);
                return v != null ? v : binary(locator) ? new byte[0] : "";
            }
            case 'T' -> {
                try (PreparedStatement p = h2.prepareStatement("SELECT " + quote(part[4]) + " FROM " + quote(part[2])
                        + "." + quote(part[3]) + " WHERE _ROWID_ = ?")) {
                    p.setLong(1, Long.parseLong(part[1]));
                    try (ResultSet rs = p.executeQuery()) {
                        if (!rs.next()) {
                            throw new LobError(22922, "nonexistent LOB value");
                        }
                        Object v = binary(locator) ? rs.getBytes(1) : rs.getString(1);
                        return v != null ? v : binary(locator) ? new byte[0] : "";
                    }
                }
            }
            case 'F' -> {
                Path dir = directories.get(part[1].toUpperCase(Locale.ROOT));
                Path file = dir == null ? null : dir.resolve(part[2]);
                if (file == null || !Files.isRegularFile(file)) {
                    throw new LobError(22288, "file or LOB operation FILEOPEN failed: " + (dir == null
                            ? "non-existent directory " + part[1] : "no such file " + part[2]));
                }
                try {
                    return Files.readAllBytes(file);
                } catch (IOException e) {
                    throw new LobError(22288, "file or LOB operation FILEOPEN failed: " + e.getMessage());
                }
            }
            default -> throw new LobError(22275, "invalid LOB locator specified");
        }
    }

    private void store(byte[] locator, Object content) throws SQLException {
        String[] part = parts(locator);
        if (locator[0] == 'X') {
            content(locator);
            temporary.put(Integer.valueOf(part[1]), content);
        } else if (locator[0] == 'T') {
            if (!locked(quote(part[2]) + "." + quote(part[3]), Long.parseLong(part[1]))) {
                throw new LobError(22920, "row containing the LOB value is not locked");
            }
            try (PreparedStatement p = h2.prepareStatement("UPDATE " + quote(part[2]) + "." + quote(part[3]) + " SET "
                    + quote(part[4]) + " = ? WHERE _ROWID_ = ?")) {
                p.setObject(1, h2Value(content));
                p.setLong(2, Long.parseLong(part[1]));
                p.executeUpdate();
            }
        } else {
            throw new LobError(22286, "insufficient privileges on file or directory to perform the requested operation");
        }
    }

    /** True if another session cannot lock the row (it skips it): this session holds its lock. */
    private boolean locked(String table, long rowId) throws SQLException {
        java.util.Properties login = new java.util.Properties();
        login.setProperty("user", "sa");
        login.setProperty("password", "");
        try (Connection probe = org.h2.Driver.load().connect(server.databaseUrl, login)) {
            probe.setAutoCommit(false);
            try (PreparedStatement p = probe.prepareStatement("SELECT 1 FROM " + table
                    + " WHERE _ROWID_ = ? FOR UPDATE SKIP LOCKED")) {
                p.setLong(1, rowId);
                try (ResultSet rs = p.executeQuery()) {
                    return !rs.next();
                }
            } finally {
                probe.rollback();
            }
        }
    }

    long length(byte[] locator) throws SQLException {
        Object v = content(locator);
        return v instanceof String s ? s.length() : ((byte[]) v).length;
    }

    /** DBMS_LOB.READ: up to amount bytes or characters from offset (1-based); past the end ORA-01403. */
    Object read(byte[] locator, long offset, int amount) throws SQLException {
        Object v = content(locator);
        long length = v instanceof String s ? s.length() : ((byte[]) v).length;
        if (offset < 1 || amount < 1) {
            throw new LobError(21560, "argument " + (offset < 1 ? 3 : 2) + " is null, invalid, or out of range");
        }
        if (offset > length) {
            throw new LobError(1403, "no data found");
        }
        int end = (int) Math.min(length, offset - 1 + amount);
        if (v instanceof String s && end < length && end > offset && Character.isHighSurrogate(s.charAt(end - 1))) {
            end--; // a piece does not end inside a surrogate pair
        }
        return v instanceof String s ? s.substring((int) offset - 1, end) : Arrays.copyOfRange((byte[]) v, (int) offset - 1, end);
    }

    /** DBMS_LOB.SUBSTR: as READ, but NULL past the end. */
    Object substr(byte[] locator, int amount, long offset) throws SQLException {
        return offset > length(locator) ? null : read(locator, offset, amount);
    }

    /** DBMS_LOB.WRITE: overwrites from offset, filling a gap with zero bytes or blanks. */
    void write(byte[] locator, long offset, Object data) throws SQLException {
        Object v = content(locator);
        if (offset < 1) {
            throw new LobError(21560, "argument 3 is null, invalid, or out of range");
        }
        int at = (int) offset - 1;
        if (v instanceof String s) {
            StringBuilder b = new StringBuilder(s);
            while (b.length() < at) {
                b.append(' ');
            }
            String text = data.toString();
            b.replace(at, Math.min(b.length(), at + text.length()), text);
            store(locator, b.toString());
        } else {
            byte[] old = (byte[]) v;
            byte[] add = (byte[]) data;
            byte[] b = Arrays.copyOf(old, Math.max(old.length, at + add.length));
            System.arraycopy(add, 0, b, at, add.length);
            store(locator, b);
        }
    }

    /** DBMS_LOB.TRIM to the new length. */
    void trim(byte[] locator, long newLength) throws SQLException {
        Object v = content(locator);
        long length = v instanceof String s ? s.length() : ((byte[]) v).length;
        if (newLength < 0 || newLength > length) {
            throw new LobError(22926, "specified trim length is greater than current LOB value's length");
        }
        store(locator, v instanceof String s ? s.substring(0, (int) newLength) : Arrays.copyOf((byte[]) v, (int) newLength));
    }

    /** DBMS_LOB.INSTR: the position of the nth match from offset, 0 if none. */
    long instr(byte[] locator, Object pattern, long offset, int nth) throws SQLException {
        Object v = content(locator);
        String text = v instanceof String s ? s : new String((byte[]) v, StandardCharsets.ISO_8859_1);
        String find = pattern instanceof byte[] b ? new String(b, StandardCharsets.ISO_8859_1) : String.valueOf(pattern);
        int at = (int) offset - 2;
        for (int n = 0; n < nth; n++) {
            at = text.indexOf(find, at + 1);
            if (at < 0) {
                return 0;
            }
        }
        return at + 1;
    }

    void free(byte[] locator) throws SQLException {
        if (locator.length > 0 && locator[0] == 'X') {
            content(locator);
            temporary.remove(Integer.valueOf(parts(locator)[1]));
        }
    }

    /** DBMS_LOB.FILEOPEN / FILECLOSE: the BFILE locator, opened or closed. */
    byte[] openFile(byte[] locator, boolean open) throws SQLException {
        if (!isFile(locator)) {
            throw new LobError(22275, "invalid LOB locator specified");
        }
        if (open) {
            content(locator);
        }
        byte[] b = locator.clone();
        b[1] = (byte) (open ? 'O' : 'C');
        return b;
    }

    static boolean isOpen(byte[] locator) {
        return isFile(locator) && locator[1] == 'O';
    }

    // ---------------------------------------------------------------- encoding

    private static String[] parts(byte[] locator) throws LobError {
        String[] part = new String(locator, StandardCharsets.UTF_8).split(":", locator.length > 0 && locator[0] == 'F' ? 3 : 5);
        if (locator.length < 2 || part.length < 2) {
            throw new LobError(22275, "invalid LOB locator specified");
        }
        return part;
    }

    private static String quote(String name) {
        return '"' + name.replace("\"", "\"\"") + '"';
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return b;
    }

    private static void writeBytes(DataOutputStream out, byte[] b) throws IOException {
        out.writeInt(b.length);
        out.write(b);
    }
}
