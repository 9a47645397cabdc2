/*
 * One client connection of the stand-in database server. A reader thread reads the request frames
 * of com.inet.ora.Protocol10 and hands them to the session's worker, except CANCEL, which it
 * handles at once by cancelling the H2 statement that is running. The worker runs the requests
 * on the session's own H2 connection (manual commit) and writes the replies.
 */
package com.inet.ora.standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.h2.api.ErrorCode;

final class Session {

    static final byte LOGIN = 1, OPEN = 2, PARSE = 3, EXECUTE = 4, DESCRIBE = 5, FETCH = 6, CLOSE = 7,
            COMMIT = 8, ROLLBACK = 9, CANCEL = 10, LOGOFF = 11;

    /** EXECUTE flag: report the ROWID of the row that a DML statement touched. */
    static final long RETURN_ROWID = 0x100000L;

    /** The largest request frame accepted; anything bigger is not this protocol. */
    private static final int MAX_FRAME = 256 << 20;

    /** Byte lengths and precisions are capped at the longest VARCHAR2. */
    private static final int MAX_LENGTH = 32767;

    private static final byte[] NULL = new byte[0];

    /** Put into the queue by the reader when the socket is closed. */
    private static final byte[] END = new byte[0];

    /** A column as DESCRIBE reports it, with the H2 type that FETCH converts from. */
    private record Column(String name, int jdbcType, int oraType, int precision, int scale, int byteLength,
            int charsetForm, boolean nullable, String[] typeName) {
    }

    private static final class Cursor {
        String sql;
        int type;
        Statement statement;
        ResultSet rows;
        Column[] columns;
        /** The result set stands on a row that has not been sent yet. */
        boolean pending;
        boolean done;
        /** The query runs with H2's _ROWID_ as a hidden last column, for LOB locators. */
        boolean lobRowId;

        void close() {
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e) {
                    // closed anyway
                }
            }
            statement = null;
            rows = null;
            columns = null;
            pending = false;
            done = false;
        }
    }

    /** An error reply that does not come from H2. */
    static final class OraError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;
        final String sqlState;

        OraError(int code, String text, String sqlState) {
            super(String.format("ORA-%05d: %s", code, text));
            this.code = code;
            this.sqlState = sqlState;
        }
    }

    final DatabaseServer server;
    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    private final BlockingQueue<byte[]> requests = new LinkedBlockingQueue<>();
    private Thread worker;

    // used by the worker only
    private final Map<Integer, Cursor> cursors = new HashMap<>();
    private int nextCursor = 1;
    private Connection h2;
    private Lobs lobs;
    /** The upper-case name of the logged-in user: its H2 user and the schema of its objects. */
    String user;

    /** The H2 statement of the call in progress, for CANCEL. */
    private volatile Statement running;
    /** An isolation level set while work was open: H2 takes it when that transaction ends. */
    private String pendingIsolation;

    Session(DatabaseServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    void start() {
        String name = "stand-in session " + socket.getRemoteSocketAddress();
        Thread reader = new Thread(this::read, name + " reader");
        worker = new Thread(this::work, name);
        reader.setDaemon(true);
        worker.setDaemon(true);
        reader.start();
        worker.start();
    }

    /** Ends the session from outside: cancels the running call and closes the socket. */
    void close() {
        cancel();
        try {
            socket.close();
        } catch (IOException e) {
            // closed anyway
        }
    }

    /** Waits a little for the worker to end the session after close(). */
    void awaitEnd() throws InterruptedException {
        if (worker != null) {
            worker.join(2000);
        }
    }

    private void cancel() {
        Statement statement = running;
        if (statement != null) {
            try {
                statement.cancel();
            } catch (SQLException e) {
                // the call has ended
            }
        }
    }

    private void read() {
        try {
            while (true) {
                int length = in.readInt();
                if (length < 1 || length > MAX_FRAME) {
                    throw new IOException("bad frame length " + length);
                }
                byte[] body = new byte[length];
                in.readFully(body);
                if (body[0] == CANCEL) {
                    cancel();
                } else {
                    requests.put(body);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the client has gone or the server stops
        } finally {
            requests.add(END);
        }
    }

    private void work() {
        try {
            while (true) {
                byte[] body = requests.take();
                if (body == END) {
                    break;
                }
                byte[] reply = handle(body);
                out.writeInt(reply.length);
                out.write(reply);
                out.flush();
                if (body[0] == LOGOFF) {
                    break;
                }
            }
        } catch (IOException | InterruptedException e) {
            // the client has gone
        } finally {
            end();
        }
    }

    /** Closes the socket, the cursors and the H2 connection; an open transaction is rolled back. */
    private void end() {
        close();
        for (Cursor cursor : cursors.values()) {
            cursor.close();
        }
        cursors.clear();
        try {
            server.branches.ended(this);
        } catch (SQLException e) {
            // the branch's connection is closed anyway
        }
        closeH2();
        server.ended(this);
    }

    private void closeH2() {
        if (h2 != null) {
            try {
                h2.rollback();
                h2.close();
            } catch (SQLException e) {
                // closed anyway
            }
            h2 = null;
        }
    }

    // ---------------------------------------------------------------- requests

    private byte[] handle(byte[] body) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream reply = new DataOutputStream(buffer);
        try {
            DataInputStream request = new DataInputStream(new ByteArrayInputStream(body));
            byte code = request.readByte();
            reply.writeByte(0);
            if (h2 == null && code != LOGIN && code != LOGOFF) {
                throw new OraError(1012, "not logged on", "08003");
            }
            switch (code) {
                case LOGIN -> login(request, reply);
                case OPEN -> {
                    cursors.put(nextCursor, new Cursor());
                    reply.writeInt(nextCursor++);
                }
                case PARSE -> {
                    Cursor cursor = cursor(request.readInt());
                    cursor.close();
                    cursor.sql = Builtins.toH2(DataDictionary.toH2(readText(request)));
                    cursor.type = statementType(cursor.sql);
                    reply.writeInt(cursor.type);
                }
                case EXECUTE -> execute(request, reply);
                case DESCRIBE -> describe(cursor(request.readInt()), reply);
                case FETCH -> fetch(request, reply);
                case CLOSE -> {
                    int id = request.readInt();
                    cursor(id).close();
                    cursors.remove(id);
                }
                case COMMIT -> endTransaction(true);
                case ROLLBACK -> endTransaction(false);
                case LOGOFF -> {
                    // the worker ends after this reply and closes everything
                }
                case Lobs.LENGTH, Lobs.READ, Lobs.WRITE, Lobs.CREATE, Lobs.FREE -> lobs.handle(code, request, reply);
                default -> throw new OraError(600, "internal error code, arguments: [unknown request " + code + "]",
                        "HY000");
            }
            return buffer.toByteArray();
        } catch (OraError e) {
            return error(e.code, e.getMessage(), e.sqlState);
        } catch (Lobs.LobError e) {
            return error(e.getErrorCode(), e.getMessage(), e.getSQLState());
        } catch (SQLException e) {
            return error(e);
        } catch (Exception e) {
            return error(600, "ORA-00600: internal error code, arguments: [" + e + "]", "HY000");
        }
    }

    private void login(DataInputStream request, DataOutputStream reply) throws Exception {
        String user = readText(request);
        String password = readText(request);
        String service = readText(request);
        // The program name and client host are read and dropped, unlike Oracle, which keeps them
        // for the session and shows them in V$SESSION.
        readText(request); // program
        readText(request); // client host
        if (service == null || !service.equalsIgnoreCase(server.service)) {
            throw new OraError(12514,
                    "TNS:listener does not currently know of service requested in connect descriptor", "08001");
        }
        if (!server.checkAccount(user, password)) {
            throw new OraError(1017, "invalid username/password; logon denied", "28000");
        }
        for (Cursor cursor : cursors.values()) {
            cursor.close();
        }
        cursors.clear();
        closeH2();
        Properties login = new Properties();
        login.setProperty("user", user);
        login.setProperty("password", "");
        h2 = org.h2.Driver.load().connect(server.databaseUrl, login);
        if (h2 == null) {
            throw new SQLException("not an H2 database URL: " + server.databaseUrl);
        }
        this.user = user.toUpperCase(Locale.ROOT);
        h2.setSchema(this.user);
        h2.setAutoCommit(false);
        try (Statement statement = h2.createStatement()) {
            statement.execute(DataDictionary.SEARCH_PATH);
        }
        Rowids.install(h2);
        lobs = new Lobs(h2, server);
        String h2Version = h2.getMetaData().getDatabaseProductVersion().split(" ")[0];
        reply.writeInt(server.nextSessionId());
        reply.writeInt(8170);
        writeText(reply, "Oracle stand-in (H2 " + h2Version + ")");
        writeText(reply, "AL32UTF8");
    }

    /** Runs the session's statements on another H2 connection from now on (an XA branch's); returns the one before. */
    Connection useH2(Connection next) {
        Connection previous = h2;
        h2 = next;
        return previous;
    }

    private void execute(DataInputStream request, DataOutputStream reply) throws Exception {
        Cursor cursor = cursor(request.readInt());
        String sql = readText(request);
        long flags = request.readLong();
        boolean commit = request.readBoolean();
        int rows = request.readInt();
        int binds = request.readInt();
        Object[][] values = new Object[rows][binds];
        for (int r = 0; r < rows; r++) {
            for (int i = 0; i < binds; i++) {
                values[r][i] = readBind(request);
            }
        }
        if (sql != null) {
            cursor.sql = Builtins.toH2(DataDictionary.toH2(sql));
            cursor.type = statementType(sql);
        }
        if (cursor.sql == null) {
            throw new OraError(1003, "no statement parsed", "24000");
        }
        cursor.close();
        int count = 0;
        String h2Sql = NamedTypes.rewrite(h2, Rowids.rewrite(isolation(cursor.sql)));
        String lobSql = cursor.type == 3 ? lobs.withRowId(h2Sql, toJdbc(h2Sql)) : null;
        cursor.lobRowId = lobSql != null;
        h2Sql = lobSql == null ? h2Sql : lobSql;
        // the ROWID of the row that the DML touched: run it as the source of a FINAL TABLE query
        String table = (flags & RETURN_ROWID) != 0 && (cursor.type == 2 || cursor.type == 6 || cursor.type == 189)
                ? Rowids.dmlTable(cursor.sql) : null;
        if (table != null) {
            h2Sql = "SELECT * FROM FINAL TABLE (" + h2Sql + ")";
        }
        int[] rowid = null;
        byte[][] outs = new byte[0][];
        try {
            if (cursor.type == 47) {
                // a PL/SQL call: once, or once per row of a batch; the OUT values of the last row
                for (int r = 0; r < Math.max(rows, 1); r++) {
                    Object[] row = rows == 0 ? new Object[0] : values[r];
                    String dml = Returning.dml(cursor.sql);
                    outs = dml != null ? Returning.run(h2, dml, row) : Calls.run(this, h2, cursor.sql, row);
                }
            } else if (rows == 0) {
                Statement statement = h2.createStatement();
                cursor.statement = statement;
                running = statement;
                boolean result = statement.execute(h2Sql);
                if (table != null) {
                    for (ResultSet changed = statement.getResultSet(); changed.next(); count++) {
                        rowid = Rowids.find(h2, table, changed);
                    }
                } else if (result) {
                    cursor.rows = statement.getResultSet();
                } else {
                    count = Math.max(0, statement.getUpdateCount());
                }
            } else {
                PreparedStatement statement = h2.prepareStatement(toJdbc(h2Sql));
                cursor.statement = statement;
                running = statement;
                for (Object[] row : values) {
                    for (int i = 0; i < binds; i++) {
                        Object value = row[i] instanceof Calls.Out out ? out.value() : row[i];
                        if (value == null) {
                            statement.setNull(i + 1, Types.VARCHAR);
                        } else {
                            statement.setObject(i + 1, lobs.bindable(value));
                        }
                    }
                    boolean result = statement.execute();
                    if (table != null) {
                        for (ResultSet changed = statement.getResultSet(); changed.next(); count++) {
                            rowid = Rowids.find(h2, table, changed);
                        }
                    } else if (result) {
                        cursor.rows = statement.getResultSet();
                        if (cursor.type == 3) {
                            break;
                        }
                    } else {
                        count += Math.max(0, statement.getUpdateCount());
                    }
                }
            }
        } catch (SQLException e) {
            cursor.close();
            throw e;
        } finally {
            running = null;
        }
        if (cursor.type == 3) {
            if (cursor.rows != null) {
                cursor.columns = columns(cursor.rows.getMetaData());
                if (cursor.lobRowId) {
                    cursor.columns = java.util.Arrays.copyOf(cursor.columns, cursor.columns.length - 1);
                }
            }
            reply.writeInt(3);
            reply.writeInt(0);
        } else {
            cursor.close();
            if (commit) {
                endTransaction(true);
            }
            boolean ddl = cursor.type == 1 || cursor.type == 12 || cursor.type == 15 || cursor.type == 85;
            reply.writeInt(cursor.type);
            reply.writeInt(ddl ? 0 : count);
        }
        reply.writeBoolean(rowid != null);
        for (int i = 0; rowid != null && i < 4; i++) {
            reply.writeInt(rowid[i]);
        }
        reply.writeInt(outs.length);
        for (byte[] out : outs) {
            reply.writeInt(out.length);
            reply.write(out);
        }
    }

    private void describe(Cursor cursor, DataOutputStream reply) throws SQLException, IOException {
        Column[] columns = cursor.columns;
        if (columns == null && cursor.type == 3 && cursor.rows == null) {
            try (PreparedStatement statement = h2.prepareStatement(toJdbc(Rowids.rewrite(cursor.sql)))) {
                columns = columns(statement.getMetaData());
            }
        }
        if (columns == null) {
            columns = new Column[0];
        }
        reply.writeInt(columns.length);
        for (Column column : columns) {
            writeText(reply, column.name());
            reply.writeInt(column.oraType());
            reply.writeInt(column.precision());
            reply.writeInt(column.scale());
            reply.writeInt(column.byteLength());
            reply.writeInt(column.charsetForm());
            reply.writeBoolean(column.nullable());
            if (column.oraType() == 109) {
                writeText(reply, column.typeName()[0]);
                writeText(reply, column.typeName()[1]);
            }
        }
    }

    private void fetch(DataInputStream request, DataOutputStream reply) throws Exception {
        Cursor cursor = cursor(request.readInt());
        int count = request.readInt();
        List<byte[]> values = new ArrayList<>();
        int rows = 0;
        boolean more = false;
        if (cursor.rows != null) {
            running = cursor.statement;
            try {
                while (rows < count && next(cursor)) {
                    for (int i = 0; i < cursor.columns.length; i++) {
                        int oraType = cursor.columns[i].oraType();
                        values.add(oraType == 109 ? NamedTypes.value(cursor.rows, i + 1)
                                : oraType >= 112 && oraType <= 114
                                ? lobs.value(cursor.rows, i + 1, oraType, cursor.lobRowId)
                                : value(cursor.rows, i + 1, cursor.columns[i]));
                    }
                    rows++;
                }
                more = next(cursor);
                cursor.pending = more;
            } finally {
                running = null;
            }
        }
        reply.writeInt(rows);
        reply.writeBoolean(more);
        for (byte[] value : values) {
            reply.writeInt(value.length);
            reply.write(value);
        }
    }

    /** Moves to the next row not sent yet; the row read ahead by the last FETCH comes first. */
    private static boolean next(Cursor cursor) throws SQLException {
        if (cursor.pending) {
            cursor.pending = false;
            return true;
        }
        if (cursor.done) {
            return false;
        }
        cursor.done = !cursor.rows.next();
        return !cursor.done;
    }

    /** Keeps a result set (a REF CURSOR value) open as a new cursor and returns its id. */
    int openCursor(Statement statement, ResultSet rows) throws SQLException {
        Cursor cursor = new Cursor();
        cursor.type = 3;
        cursor.statement = statement != null ? statement : rows.getStatement();
        cursor.rows = rows;
        cursor.columns = columns(rows.getMetaData());
        cursors.put(nextCursor, cursor);
        return nextCursor++;
    }

    /** The session's LOB store. */
    Lobs lobs() {
        return lobs;
    }

    /** The H2 statement that CANCEL stops, or null. */
    void running(Statement statement) {
        running = statement;
    }

    private Cursor cursor(int id) throws OraError {
        Cursor cursor = cursors.get(id);
        if (cursor == null) {
            throw new OraError(1001, "invalid cursor", "24000");
        }
        return cursor;
    }

    // ---------------------------------------------------------------- columns and values

    private Column[] columns(ResultSetMetaData md) throws SQLException {
        Column[] columns = new Column[md.getColumnCount()];
        for (int i = 1; i <= columns.length; i++) {
            int jdbcType = md.getColumnType(i);
            int precision = md.getPrecision(i);
            int scale = md.getScale(i);
            int oraType;
            int length;
            switch (jdbcType) {
                case Types.VARCHAR, Types.NVARCHAR, Types.LONGVARCHAR, Types.LONGNVARCHAR, Types.CHAR, Types.NCHAR -> {
                    boolean fixed = jdbcType == Types.CHAR || jdbcType == Types.NCHAR;
                    oraType = fixed ? 96 : 1;
                    scale = 0;
                    length = (int) Math.min((long) precision * 4, MAX_LENGTH);
                }
                case Types.NUMERIC, Types.DECIMAL -> {
                    oraType = 2;
                    length = 22;
                    if ("DECFLOAT".equalsIgnoreCase(md.getColumnTypeName(i)) || precision > 38) {
                        precision = 0;
                        scale = 0;
                    }
                }
                case Types.INTEGER, Types.BIGINT, Types.SMALLINT, Types.TINYINT -> {
                    oraType = 2;
                    length = 22;
                    precision = jdbcType == Types.INTEGER ? 10 : jdbcType == Types.BIGINT ? 19
                            : jdbcType == Types.SMALLINT ? 5 : 3;
                    scale = 0;
                }
                case Types.DOUBLE, Types.FLOAT, Types.REAL -> {
                    oraType = 2;
                    length = 22;
                    precision = jdbcType == Types.REAL ? 63 : 126;
                    scale = -127;
                }
                case Types.BOOLEAN, Types.BIT -> {
                    oraType = 2;
                    length = 22;
                    precision = 1;
                    scale = 0;
                }
                case Types.TIMESTAMP, Types.TIMESTAMP_WITH_TIMEZONE, Types.DATE, Types.TIME -> {
                    oraType = jdbcType == Types.TIMESTAMP_WITH_TIMEZONE || jdbcType == Types.TIMESTAMP && scale > 0
                            ? 180 : 12;
                    length = oraType == 12 ? 7 : 11;
                    precision = 0;
                    scale = oraType == 12 ? 0 : scale;
                }
                case Types.ARRAY -> {
                    oraType = 109;
                    precision = 0;
                    scale = 0;
                    length = 4000;
                }
                case Types.BLOB, Types.CLOB, Types.NCLOB, Types.JAVA_OBJECT -> {
                    oraType = jdbcType == Types.BLOB ? 113 : jdbcType == Types.JAVA_OBJECT ? 114 : 112;
                    precision = 0;
                    scale = 0;
                    length = 4000;
                }
                case Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY -> {
                    oraType = 23;
                    precision = Math.min(precision, MAX_LENGTH);
                    scale = 0;
                    length = precision;
                }
                default -> {
                    oraType = 1;
                    precision = Math.min(md.getColumnDisplaySize(i), MAX_LENGTH);
                    scale = 0;
                    length = (int) Math.min((long) precision * 4, MAX_LENGTH);
                }
            }
            boolean national = jdbcType == Types.NCHAR || jdbcType == Types.NVARCHAR
                    || jdbcType == Types.LONGNVARCHAR || jdbcType == Types.NCLOB;
            columns[i - 1] = new Column(md.getColumnLabel(i), jdbcType, oraType, precision, scale, length,
                    national ? 2 : 1, md.isNullable(i) != ResultSetMetaData.columnNoNulls,
                    oraType == 109 ? NamedTypes.typeOf(h2, md, i) : null);
        }
        return columns;
    }

    /** A column value in Oracle's format; SQL NULL is a zero-length value. */
    private static byte[] value(ResultSet rs, int i, Column column) throws SQLException {
        switch (column.oraType()) {
            case 2 -> {
                BigDecimal number;
                switch (column.jdbcType()) {
                    case Types.BOOLEAN, Types.BIT -> number = rs.getBoolean(i) ? BigDecimal.ONE : BigDecimal.ZERO;
                    case Types.DOUBLE, Types.FLOAT -> number = BigDecimal.valueOf(rs.getDouble(i));
                    case Types.REAL -> number = new BigDecimal(Float.toString(rs.getFloat(i)));
                    default -> number = rs.getBigDecimal(i);
                }
                return rs.wasNull() ? NULL : OraCodec.encodeNumber(number);
            }
            case 12, 180 -> {
                LocalDateTime time = switch (column.jdbcType()) {
                    case Types.DATE -> {
                        LocalDate date = rs.getObject(i, LocalDate.class);
                        yield date == null ? null : date.atStartOfDay();
                    }
                    case Types.TIME -> {
                        LocalTime t = rs.getObject(i, LocalTime.class);
                        yield t == null ? null : t.atDate(LocalDate.of(1970, 1, 1));
                    }
                    case Types.TIMESTAMP_WITH_TIMEZONE -> {
                        OffsetDateTime t = rs.getObject(i, OffsetDateTime.class);
                        // The offset is lost: the instant is shifted to the JVM's default zone and
                        // sent as a plain TIMESTAMP (type 180, chosen in columns()). Oracle's
                        // TIMESTAMP WITH TIME ZONE keeps the zone and is described as a type of
                        // its own.
                        yield t == null ? null : t.atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
                    }
                    default -> rs.getObject(i, LocalDateTime.class);
                };
                if (time == null) {
                    return NULL;
                }
                return column.oraType() == 12 ? OraCodec.encodeDate(time) : OraCodec.encodeTimestamp(time);
            }
            case 23 -> {
                byte[] bytes = rs.getBytes(i);
                return bytes == null ? NULL : bytes;
            }
            default -> {
                String text = rs.getString(i);
                return text == null ? NULL : text.getBytes(StandardCharsets.UTF_8);
            }
        }
    }

    private static Object readBind(DataInputStream request) throws IOException {
        int tag = request.readByte();
        return switch (tag) {
            case 0 -> null;
            case 1 -> new BigDecimal(readText(request));
            case 2 -> readText(request);
            case 3 -> readBytes(request);
            case 4, 5 -> OraCodec.decodeDate(readBytes(request));
            case 6 -> new Calls.Out(request.readInt(), null);
            case 7 -> new Calls.Out(request.readInt(), readBind(request));
            case 8 -> new Lobs.Locator(readBytes(request));
            default -> throw new IOException("unknown bind value tag " + tag);
        };
    }

    // ---------------------------------------------------------------- SQL text

    /**
     * Oracle's ALTER SESSION SET ISOLATION_LEVEL as H2's session setting; other SQL as it is. H2
     * commits on that setting, while the open work of an Oracle session goes on: with open work the
     * setting waits for the end of the transaction (endTransaction) and a no-op runs instead.
     */
    private String isolation(String sql) throws SQLException {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("(?is)\\s*alter\\s+session\\s+set\\s+isolation_level\\s*=\\s*(serializable|read\\s+committed)\\s*")
                .matcher(sql);
        if (!m.matches()) {
            return sql;
        }
        String setting = "SET SESSION CHARACTERISTICS AS TRANSACTION ISOLATION LEVEL " + m.group(1);
        try (Statement statement = h2.createStatement(); ResultSet open = statement.executeQuery(
                "SELECT CONTAINS_UNCOMMITTED FROM INFORMATION_SCHEMA.SESSIONS WHERE SESSION_ID = SESSION_ID()")) {
            if (open.next() && open.getBoolean(1)) {
                pendingIsolation = setting;
                return "SET @STANDIN_ISOLATION = 0";
            }
        }
        return setting;
    }

    /** Commits or rolls back the H2 transaction, then applies an isolation level that waited for it. */
    private void endTransaction(boolean commit) throws SQLException {
        if (commit) {
            h2.commit();
        } else {
            h2.rollback();
        }
        if (pendingIsolation != null) {
            try (Statement statement = h2.createStatement()) {
                statement.execute(pendingIsolation);
            }
            pendingIsolation = null;
        }
    }

    /** Oracle's command code of the statement, from its first keyword. */
    static int statementType(String sql) {
        if (sql == null) {
            return 0;
        }
        int i = 0;
        int n = sql.length();
        while (i < n) {
            if (Character.isWhitespace(sql.charAt(i)) || sql.charAt(i) == '(') {
                i++;
            } else if (sql.startsWith("--", i)) {
                i = sql.indexOf('\n', i);
                if (i < 0) {
                    return 0;
                }
            } else if (sql.startsWith("/*", i)) {
                i = sql.indexOf("*/", i + 2);
                if (i < 0) {
                    return 0;
                }
                i += 2;
            } else {
                break;
            }
        }
        int start = i;
        while (i < n && Character.isLetter(sql.charAt(i))) {
            i++;
        }
        // Any CREATE, DROP or ALTER gets the code of CREATE TABLE, DROP TABLE or ALTER TABLE here,
        // whatever the object. Oracle gives statements such as CREATE INDEX or CREATE VIEW codes
        // of their own. Keywords not listed, such as GRANT, give 0 here, while Oracle has a
        // command code for them.
        return switch (sql.substring(start, i).toUpperCase(Locale.ROOT)) {
            case "SELECT", "WITH" -> 3;
            case "INSERT" -> 2;
            case "UPDATE" -> 6;
            case "DELETE" -> 7;
            case "MERGE" -> 189;
            case "BEGIN", "DECLARE", "CALL" -> 47;
            case "CREATE" -> 1;
            case "DROP" -> 12;
            case "ALTER" -> 15;
            case "TRUNCATE" -> 85;
            case "COMMIT" -> 44;
            case "ROLLBACK" -> 45;
            default -> 0;
        };
    }

    /**
     * Turns Oracle's bind markers (:1, :name) into JDBC's '?', by position as Oracle binds SQL
     * statements; quoted text and comments stay as they are.
     */
    static String toJdbc(String sql) {
        StringBuilder b = new StringBuilder(sql.length());
        int n = sql.length();
        for (int i = 0; i < n; i++) {
            char c = sql.charAt(i);
            int end = -1;
            if (c == '\'' || c == '"') {
                end = sql.indexOf(c, i + 1);
            } else if (sql.startsWith("--", i)) {
                end = sql.indexOf('\n', i);
            } else if (sql.startsWith("/*", i)) {
                end = sql.indexOf("*/", i + 2);
                end = end < 0 ? -1 : end + 1;
            } else if (c == ':' && i + 1 < n && Character.isLetterOrDigit(sql.charAt(i + 1))
                    && (i == 0 || sql.charAt(i - 1) != ':')) {
                b.append('?');
                i++;
                while (i + 1 < n && isNamePart(sql.charAt(i + 1))) {
                    i++;
                }
                continue;
            } else {
                b.append(c);
                continue;
            }
            end = end < 0 ? n - 1 : end;
            b.append(sql, i, end + 1);
            i = end;
        }
        return b.toString();
    }

    private static boolean isNamePart(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
    }

    // ---------------------------------------------------------------- encoding

    /** An ORA number for an H2 error code; the message names the column for ORA-00904. */
    private static byte[] error(SQLException e) {
        String text = e instanceof org.h2.jdbc.JdbcException h2 ? h2.getOriginalMessage() : e.getMessage();
        int code;
        String message;
        switch (e.getErrorCode()) {
            case ErrorCode.TABLE_OR_VIEW_NOT_FOUND_1, ErrorCode.TABLE_OR_VIEW_NOT_FOUND_DATABASE_EMPTY_1 -> {
                code = 942;
                message = "table or view does not exist";
            }
            case ErrorCode.COLUMN_NOT_FOUND_1 -> {
                code = 904;
                int start = text == null ? -1 : text.indexOf('"');
                int end = start < 0 ? -1 : text.indexOf('"', start + 1);
                message = (end < 0 ? "" : text.substring(start, end + 1) + ": ") + "invalid identifier";
            }
            case ErrorCode.TABLE_OR_VIEW_ALREADY_EXISTS_1 -> {
                code = 955;
                message = "name is already used by an existing object";
            }
            case ErrorCode.DUPLICATE_KEY_1 -> {
                code = 1;
                // The message does not name the constraint, unlike Oracle, whose ORA-00001 text
                // names it as owner and constraint name in parentheses.
                message = "unique constraint violated";
            }
            case ErrorCode.NULL_NOT_ALLOWED -> {
                code = 1400;
                // No column is named, unlike Oracle, whose ORA-01400 text names the quoted schema,
                // table and column that rejected the NULL.
                message = "cannot insert NULL";
            }
            case ErrorCode.VALUE_TOO_LONG_2 -> {
                code = 12899;
                // Neither the column nor the sizes are given, unlike Oracle, whose ORA-12899 text
                // names the column with the actual and maximum length.
                message = "value too large for column";
            }
            case ErrorCode.DATA_CONVERSION_ERROR_1 -> {
                // Every H2 conversion failure becomes ORA-01722, including failures that are not
                // about numbers. Oracle reports failed date or format conversions with other error
                // codes.
                code = 1722;
                message = "invalid number";
            }
            case ErrorCode.SYNTAX_ERROR_1, ErrorCode.SYNTAX_ERROR_2 -> {
                code = 900;
                message = "invalid SQL statement";
            }
            case ErrorCode.STATEMENT_WAS_CANCELED -> {
                code = 1013;
                message = "user requested cancel of current operation";
            }
            case ErrorCode.FUNCTION_NOT_FOUND_1, ErrorCode.METHOD_NOT_FOUND_1, ErrorCode.INVALID_PARAMETER_COUNT_2 -> {
                code = 6550;
                message = "line 1, column 7:\nPLS-00306: wrong number or types of arguments or undeclared identifier: "
                        + text;
            }
            case ErrorCode.EXCEPTION_IN_FUNCTION_1 -> {
                code = 29532;
                message = "Java call terminated by uncaught Java exception: " + (e.getCause() == null ? text : e.getCause());
            }
            default -> {
                // an error that a PL/SQL routine raises with its own number (20000-20999)
                boolean raised = e.getErrorCode() >= 20000 && e.getErrorCode() <= 20999;
                // Any H2 error not mapped above becomes ORA-00600 with H2's text. Oracle would
                // report its own specific error for the same failure.
                code = raised ? e.getErrorCode() : 600;
                message = raised ? (text == null ? "" : text.replaceFirst("^ORA-\\d+: ", ""))
                        : "internal error code, arguments: [" + text + "]";
            }
        }
        return error(code, String.format("ORA-%05d: %s", code, message), e.getSQLState());
    }

    private static byte[] error(int code, String message, String sqlState) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream reply = new DataOutputStream(buffer);
            reply.writeByte(1);
            reply.writeInt(code);
            writeText(reply, message);
            writeText(reply, sqlState);
            return buffer.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readBytes(DataInputStream request) throws IOException {
        int n = request.readInt();
        if (n < 0) {
            return null;
        }
        byte[] b = new byte[n];
        request.readFully(b);
        return b;
    }

    private static String readText(DataInputStream request) throws IOException {
        byte[] b = readBytes(request);
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    private static void writeText(DataOutputStream reply, String text) throws IOException {
        if (text == null) {
            reply.writeInt(-1);
        } else {
            byte[] b = text.getBytes(StandardCharsets.UTF_8);
            reply.writeInt(b.length);
            reply.write(b);
        }
    }
}
