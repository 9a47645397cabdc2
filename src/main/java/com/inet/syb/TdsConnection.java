/*
 * Implements a JDBC connection that logs in with a TDS 5.0 login record, then builds each request
 * in one growable byte buffer and sends it as numbered 512-byte packets. The request builders
 * reset writePos to 0 and append language text or tokens, with parameters going through the inner
 * Params builder. sendPacket then splits buffer[0..writePos) into packets and resets writePos in
 * its finally block. After a request, callers read the answer: receive joins packets up to the
 * last-flagged one, and readResponse walks its tokens with the Reply cursor, filling the
 * statement's result list, output slots and warnings before throwing the collected errors. The
 * transaction, catalog and isolation methods send short language commands through command, and the
 * other JDBC methods keep local state or throw notSupported.
 */
package com.inet.syb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.Socket;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executor;

/**
 * The connection to an Adaptive Server Enterprise: it speaks TDS 5.0 over the socket (or named
 * pipe) that SybDriver opened. Requests are packets of 512 bytes with an 8-byte header: type 2 the
 * login record, type 1 plain language text, type 15 a token stream (LANGUAGE, DBRPC, PARAMFMT and
 * PARAMS, the cursor tokens of ParamToken). Integers go little-endian, as the login record asks.
 * readResponse reads the server's tokens: ROWFMT and ROW into SybResultSets, DONE counts,
 * RETURNSTATUS and the output parameters (PARAMFMT and PARAMS) into the statement's slots, EED
 * messages into SQLExceptions and warnings, CURINFO for the cursor id.
 */
public class TdsConnection implements java.sql.Connection {

    /**
     * Shared by all connections; login writes it as its first fixed-width string, so only its
     * first 30 encoded bytes reach the server.
     */
    static String hostName = "localhost";

    /**
     * Counts the 8-byte header, so one packet carries at most 504 data bytes; login also sends it
     * as the 6-byte text field "512".
     */
    private static final int PACKET_SIZE = 512;

    /** The request being built; ParamToken writes its tokens at writePos. */
    byte[] buffer = new byte[PACKET_SIZE];
    /**
     * Index of the next free byte in buffer. sendPacket resets it to 0 after sending, and each
     * request builder in this class sets it to 0 before writing, so the buffer holds one request
     * at a time.
     */
    int writePos;

    /** The server's version; writePos holds the major version from the LOGINACK. */
    final ServerVersion metaData = new ServerVersion();

    boolean forceCursor;

    /**
     * The driver that opened this connection, kept as passed to the constructor.
     */
    final SybDriver logger;

    /**
     * Either a Socket or a RandomAccessFile; close picks how to release it by its class.
     */
    private final Object channel;
    private final InputStream in;
    private final OutputStream out;
    private final String charset;
    /**
     * Set by close and by any IOException while sending or receiving; sendPacket and checkOpen
     * refuse further work once it is true.
     */
    private boolean closed;
    /**
     * Starts true; setAutoCommit sends set chained on or off and updates it only after the
     * commands succeed.
     */
    private boolean autoCommit = true;
    private boolean readOnly;
    /**
     * A local record only: setTransactionIsolation stores the JDBC level after its set command
     * succeeded, and the getter returns it without asking the server.
     */
    private int isolation = TRANSACTION_READ_COMMITTED;
    /**
     * Set only after a use command succeeded, in the constructor or in setCatalog.
     */
    private String catalog;
    /**
     * Connection-level warnings: messages from login and from command, which reads its answer
     * without a statement.
     */
    private SQLWarning warnings;

    /** The cursor id of the last CURINFO the server sent. */
    int cursorId;

    static class ServerVersion {
        int writePos;
    }

    /**
     * Wraps the channel in streams, logs in, then switches to the database property if one is
     * given. A failed login throws before any use command is sent, and IOExceptions from stream
     * setup or login become SQLExceptions through the driver.
     */
    TdsConnection(Object socketOrFile, Properties info, SybDriver driver) throws SQLException {
        this.channel = socketOrFile;
        this.logger = driver;
        // Must be set before login, because putLoginString and the password block encode their
        // text with this charset.
        this.charset = javaCharset(info.getProperty("charset"));
        try {
            if (socketOrFile instanceof Socket) {
                in = ((Socket) socketOrFile).getInputStream();
                out = ((Socket) socketOrFile).getOutputStream();
            } else {
                // The named pipe is read and written through the same file handle; the anonymous
                // streams forward single bytes and byte ranges to it unchanged.
                final RandomAccessFile file = (RandomAccessFile) socketOrFile;
                in = new InputStream() {
                    public int read() throws IOException {
                        return file.read();
                    }

                    public int read(byte[] b, int off, int len) throws IOException {
                        return file.read(b, off, len);
                    }
                };
                out = new OutputStream() {
                    public void write(int b) throws IOException {
                        file.write(b);
                    }

                    public void write(byte[] b, int off, int len) throws IOException {
                        file.write(b, off, len);
                    }
                };
            }
            login(info);
        } catch (IOException e) {
            throw SybDriver.toSqlException(e);
        }
        // With database set to, for example, sales, the connection sends the plain text use sales
        // and records sales as its catalog; an empty value sends nothing.
        String database = info.getProperty("database");
        if (database != null && database.length() > 0) {
            command("use " + database);
            catalog = database;
        }
    }

    /**
     * Maps the server names utf8 and iso_1 (in any case) to Java charset names, and null to UTF-8.
     * Any other name passes unchanged, so it must be a Java charset name, or encodeString and
     * bytesToString fall back to the platform default.
     */
    private static String javaCharset(String name) {
        if (name == null || name.equalsIgnoreCase("utf8")) {
            return "UTF-8";
        }
        if (name.equalsIgnoreCase("iso_1")) {
            return "ISO-8859-1";
        }
        return name;
    }

    // ------------------------------------------------------------------ login

    private void login(Properties info) throws IOException, SQLException {
        // The record is built from byte 0 of the buffer as fixed-width fields, in the order the
        // server reads them; a shifted field would move every later one.
        writePos = 0;
        putLoginString(hostName, 30);
        putLoginString(info.getProperty("user"), 30);
        String password = info.getProperty("password");
        putLoginString(password, 30);
        // The client process id as decimal text, for example "4711", in a 30-byte field.
        putLoginString(String.valueOf(ProcessHandle.current().pid()), 30);
        // int2 and int4 little-endian, ASCII, IEEE floats, date order, "use db" notice
        put(new byte[] {3, 1, 6, 10, 9, 1});
        put(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0});
        putLoginString("SybDriver", 30);
        // The host property, not the static hostName, fills this second host-like field.
        putLoginString(info.getProperty("host"), 30);
        // remote password block: server name length 0, password, padded to 255, then its length
        byte[] pw = encodeString(password == null ? "" : password);
        int pwLen = Math.min(pw.length, 253);
        put(new byte[] {0, (byte) pwLen});
        // writePos then moves the full 253 bytes, so the gap after the password keeps the buffer's
        // zeros; at login nothing has been written past writePos yet.
        ensure(253);
        System.arraycopy(pw, 0, buffer, writePos, pwLen);
        writePos += 253;
        put(new byte[] {(byte) (pwLen + 2)});
        put(new byte[] {5, 0, 0, 0}); // TDS 5.0
        putLoginString("SybDriver", 10);
        put(new byte[] {1, 4, 0, 0});
        put(new byte[] {0, 13, 17}); // no short types: 4-byte floats and dates are understood
        String language = info.getProperty("language");
        putLoginString(language, 30);
        // The flag byte is 1 only when a language property was given, else 0.
        put(new byte[] {(byte) (language == null ? 0 : 1), 0, 0, 0});
        put(new byte[10]);
        String cs = info.getProperty("charset");
        // With no charset property the server is told utf8, which matches javaCharset's mapping of
        // null to UTF-8, so both sides encode text alike.
        putLoginString(cs == null ? "utf8" : cs, 30);
        put(new byte[] {1});
        putLoginString(String.valueOf(PACKET_SIZE), 6);
        put(new byte[4]);
        // capabilities: request and response blocks, no bits asked for
        put(new byte[] {(byte) 0xE2, 6, 0, 1, 1, 0, 2, 1, 0});
        // The login record is longer than the 504 data bytes of one packet, so sendPacket splits
        // it into two packets of type 2.
        sendPacket((byte) 2);

        byte[] resp = receive();
        Reply r = new Reply(resp);
        SQLException errors = null;
        int status = 0;
        // Each case must leave r.pos on the first byte of the next token, otherwise every later
        // token is misread.
        while (r.pos < resp.length) {
            int token = r.u1();
            switch (token) {
            case 0xAD: { // LOGINACK
                int len = r.u2();
                int end = r.pos + len;
                // The status byte compared with 5 below. Four bytes are then skipped, along with a
                // field prefixed by a 1-byte length, and the byte after it is kept as the major
                // version.
                status = r.u1();
                r.pos += 4;
                r.skip(r.u1());
                metaData.writePos = r.u1();
                // Jumps to the end given by the token's length, so any further bytes of the
                // version field are ignored.
                r.pos = end;
                break;
            }
            case 0xE5:
            case 0xAA:
            case 0xAB:
                errors = readMessage(r, token, errors, null);
                break;
            case 0xFD:
            case 0xFE:
            case 0xFF:
                // These tokens have a fixed 8-byte body (2 status bytes, 2 more, a 4-byte count)
                // and no length prefix.
                r.pos += 8;
                break;
            default:
                r.skip(r.u2()); // ENVCHANGE, CAPABILITY and other length-prefixed tokens
            }
        }
        // status stays 0 when no LOGINACK arrived. In that case the server's own errors are thrown
        // if there were any, else a generic 08001 failure.
        if (status != 5) {
            throw errors != null ? errors : new SQLException("[SybDriver] Login failed.", "08001");
        }
        // After a successful login, error-level messages are kept as one connection warning
        // carrying the first exception's message, SQL state and code.
        if (errors != null) {
            warnings = (SQLWarning) SybDriver.chainException(warnings, new SQLWarning(errors.getMessage(), errors.getSQLState(), errors.getErrorCode()));
        }
    }

    /**
     * Writes s as exactly max bytes, zero-padded, followed by one byte holding the used length.
     * For example "sa" with max 30 gives 's', 'a', 28 zeros, then 2. Null gives 30 zeros and
     * length 0, and longer text is cut to max bytes.
     */
    private void putLoginString(String s, int max) {
        byte[] b = s == null ? new byte[0] : encodeString(s);
        int len = Math.min(b.length, max);
        // Reserves the max bytes plus the length byte before writing into the buffer directly.
        ensure(max + 1);
        System.arraycopy(b, 0, buffer, writePos, len);
        for (int i = len; i < max; i++) {
            buffer[writePos + i] = 0;
        }
        writePos += max;
        buffer[writePos++] = (byte) len;
    }

    // ---------------------------------------------------------------- packets

    void ensure(int n) {
        if (writePos + n > buffer.length) {
            byte[] b = new byte[Math.max(buffer.length * 2, writePos + n)];
            System.arraycopy(buffer, 0, b, 0, writePos);
            buffer = b;
        }
    }

    void put(byte[] b) {
        ensure(b.length);
        System.arraycopy(b, 0, buffer, writePos, b.length);
        writePos += b.length;
    }

    /**
     * Writes the low n bytes of v in little-endian order and drops higher bytes. For example, v
     * 0x0102 with n 2 writes 02 01.
     */
    private void putInt(int v, int n) {
        ensure(n);
        for (int i = 0; i < n; i++) {
            buffer[writePos++] = (byte) (v >> (8 * i));
        }
    }

    /** Sends buffer[0..writePos) in packets of the given type. */
    private void sendPacket(byte type) throws SQLException {
        // This throw comes before the try, so writePos is not reset here; the request builders
        // reset it themselves before their next request.
        if (closed) {
            throw new SQLException("[SybDriver] Connection is closed.", "08003");
        }
        try {
            // Data of 1000 bytes goes as two packets of 504 and 496 bytes, with header lengths 512
            // and 504, and only the second is marked last. With writePos 0 one empty packet of
            // length 8 is still sent, marked last.
            int max = PACKET_SIZE - 8;
            int off = 0;
            int number = 1;
            do {
                int len = Math.min(max, writePos - off);
                boolean last = off + len >= writePos;
                // Header: type, status 1 on the last packet, 2-byte big-endian length including
                // the header, two zero bytes, the packet number counting from 1 and kept as its
                // low byte, then a zero.
                byte[] header = {type, (byte) (last ? 1 : 0), (byte) ((len + 8) >> 8), (byte) (len + 8), 0, 0, (byte) number++, 0};
                out.write(header);
                out.write(buffer, off, len);
                off += len;
            } while (off < writePos);
            out.flush();
        } catch (IOException e) {
            // After a failed write the stream state is unknown, so the connection is marked
            // closed.
            closed = true;
            throw SybDriver.toSqlException(e);
        } finally {
            // Runs after success and failure alike, so the next builder starts from an empty
            // buffer.
            writePos = 0;
        }
    }

    /** Sends the tokens written into the buffer. */
    void sendTokens() throws SQLException {
        sendPacket((byte) 15);
    }

    /** Reads packets up to the one with the end-of-message status and returns their data. */
    private byte[] receive() throws SQLException {
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] header = new byte[8];
            while (true) {
                readFully(header, 8);
                // Bytes 2 and 3 of the header are the big-endian total length including the 8
                // header bytes, for example 0x0200 for 504 data bytes.
                int len = ((header[2] & 0xFF) << 8 | (header[3] & 0xFF)) - 8;
                byte[] body = new byte[len];
                readFully(body, len);
                data.write(body);
                // Bit 0 of the status byte marks the last packet of the message; until then the
                // bodies are appended in arrival order.
                if ((header[1] & 1) != 0) {
                    return data.toByteArray();
                }
            }
        } catch (IOException e) {
            closed = true;
            throw SybDriver.toSqlException(e);
        }
    }

    /**
     * Loops because a single read may return fewer bytes than asked. An end of stream before len
     * bytes arrived becomes an IOException, which the caller turns into a closed connection.
     */
    private void readFully(byte[] b, int len) throws IOException {
        int off = 0;
        while (off < len) {
            int n = in.read(b, off, len - off);
            if (n < 0) {
                throw new IOException("[SybDriver] Connection closed by the server.");
            }
            off += n;
        }
    }

    // -------------------------------------------------------------- requests

    /** Sends SQL text; type 1 sends it as plain language text, 15 as a LANGUAGE token. */
    void sendSqlText(byte packetType, String sql) throws SQLException {
        writePos = 0;
        byte[] text = encodeString(sql);
        if (packetType != 1) {
            put(new byte[] {0x21});
            putInt(text.length + 1, 4);
            put(new byte[] {0});
        }
        put(text);
        sendPacket(packetType);
    }

    /**
     * Sends a statement whose SQL and parameters are spread over the slot arrays (see
     * SybPreparedStatement). Type 1 writes every piece as language text, with values as literals.
     * Type 15 writes a ParamToken in slot 0 as it is, a procedure (-12350, -12352) as DBRPC, and
     * anything else as a LANGUAGE token whose parameters follow as PARAMFMT and PARAMS; flags
     * marks the output parameters.
     */
    void sendRpcPacket(byte packetType, Object[] values, byte[][] names, int[] sizes, int[] types, boolean[] flags, int count, int totalLength) throws SQLException {
        writePos = 0;
        // Plain text cannot carry parameters, so text() writes each value into the SQL as a
        // literal.
        if (packetType == 1) {
            put(text(values, sizes, types, null, 0, count));
            sendPacket(packetType);
            return;
        }
        // The leading slots typed -12340 are written as tokens in order; writing stops at the
        // first slot of another type.
        if (types[0] == -12340) {
            for (int k = 0; k < count && types[k] == -12340; k++) {
                putToken((ParamToken) values[k]);
            }
            sendPacket(packetType);
            return;
        }
        Params params = new Params();
        // DBRPC token 0xE6 takes a 2-byte length of name bytes + 3 (the name-length byte and 2
        // option bytes). A 6-byte procedure name gives length 9, and the option word is 2 for
        // -12352, else 0.
        if (types[0] == -12350 || types[0] == -12352) {
            byte[] name = encodeString((String) values[0]);
            put(new byte[] {(byte) 0xE6});
            putInt(name.length + 3, 2);
            put(new byte[] {(byte) name.length});
            put(name);
            putInt(types[0] == -12352 ? 2 : 0, 2);
            // Parameters sit in the odd slots 1, 3, 5 and so on; slot k is parameter (k + 1) / 2
            // in messages.
            for (int k = 1; k < count; k += 2) {
                if (k == 1 && types[k] == -12342) {
                    continue; // the return status comes back as RETURNSTATUS
                }
                checkBound(values, types, flags, k);
                // A parameter without a name is sent with a zero-length name.
                params.add(names == null || names[k] == null ? new byte[0] : names[k], flags != null && flags[k], values[k], types[k], sizes[k]);
            }
        } else {
            // The text is built with names, so each parameter slot appears as its name. The status
            // byte here is 1 where sendSqlText writes 0, and PARAMFMT and PARAMS follow.
            byte[] sql = text(values, sizes, types, names, 0, count);
            put(new byte[] {0x21});
            putInt(sql.length + 1, 4);
            put(new byte[] {1});
            put(sql);
            // Every slot that is not a text piece becomes a parameter. names[k] is read here
            // without a null check, so on this path each parameter slot needs a name.
            for (int k = 0; k < count; k++) {
                if (types[k] != -12343 && types[k] != -12346) {
                    checkBound(values, types, flags, k);
                    params.add(names[k], flags != null && flags[k], values[k], types[k], sizes[k]);
                }
            }
        }
        // Writes nothing when no parameter was added, leaving only the LANGUAGE or DBRPC token in
        // the packet.
        params.writeTo(this);
        sendPacket(packetType);
    }

    /**
     * An unset slot is accepted only when it is flagged as output. For example, an unset value in
     * slot 3 fails with parameter 2 was not set, SQL state 07001.
     */
    private void checkBound(Object[] values, int[] types, boolean[] flags, int k) throws SQLException {
        if (types[k] == -12345 && values[k] == null && (flags == null || !flags[k])) {
            throw new SQLException("[SybDriver] Parameter " + (k + 1) / 2 + " was not set.", "07001");
        }
    }

    /**
     * Sends a cursor update or delete: the token in slot 0, the statement text of slots 1 to
     * count-1 with its parameters (flags false) as PARAMFMT and PARAMS, then a KEY token and the
     * current values of the row's key columns in the same form, decimals with their scales.
     */
    void sendBatchPacket(Object[] values, int[] lengths, int[] types, boolean[] isNull, int count, Object[] keyValues, int[] keyTypes, int[] keyScales, int keyCount) throws SQLException {
        writePos = 0;
        ParamToken token = (ParamToken) values[0];
        Params params = new Params();
        ByteArrayOutputStream sql = new ByteArrayOutputStream();
        // Numbers the values sent as parameters @p0, @p1 and so on, in slot order.
        int p = 0;
        for (int k = 1; k < count; k++) {
            // Text pieces and null values go into the statement text itself; a null becomes the
            // literal NULL through literal().
            if (types[k] == -12346 || types[k] == -12343 || isNull[k]) {
                byte[] t = text(values, lengths, types, null, k, k + 1);
                sql.write(t, 0, t.length);
            } else {
                params.add(encodeString("@p" + p++), false, values[k], types[k], lengths[k]);
            }
        }
        // For a token of type -123 the count field is set to the byte length of the statement text
        // before the token is written.
        if (token.type == -123) {
            token.count = sql.size();
        }
        putToken(token);
        put(sql.toByteArray());
        params.writeTo(this);
        Params keys = new Params();
        for (int k = 0; k < keyCount; k++) {
            Object v = keyValues[k];
            // Values read from a row (raw bytes, or bytes inside a ByteArrayHolder) are sent in
            // the column's TDS type and scale through addRaw. Other Java values get a type from
            // their class through sqlTypeOf.
            if (v instanceof ByteArrayHolder) {
                v = ((ByteArrayHolder) v).bytes;
            }
            if (v instanceof byte[] || v == null) {
                keys.addRaw(keyTypes[k], keyScales[k], (byte[]) v);
            } else {
                keys.add(new byte[0], false, v, sqlTypeOf(v), 0);
            }
        }
        // The 0xCA byte is written even when keyCount is 0; keys.writeTo then adds nothing after
        // it.
        put(new byte[] {(byte) 0xCA});
        keys.writeTo(this);
        sendPacket((byte) 15);
    }

    /**
     * Reserves the token's length plus 3 bytes, because the token writes itself into buffer at
     * writePos.
     */
    private void putToken(ParamToken token) {
        ensure(token.getLength() + 3);
        token.write(this);
    }

    /**
     * The statement text and the PARAMFMT/PARAMS bytes of a cursor's query, for
     * SybStatement.executeCursor.
     */
    byte[][] buildParamBytes(Object[] values, int[] sizes, int[] types, boolean[] flags) throws SQLException {
        // Checked first, so a procedure call fails before any parameter is encoded.
        if (types[0] == -12350 || types[0] == -12352) {
            throw new SQLException("[SybDriver] A stored procedure can not run in a cursor.", "IM001");
        }
        byte[][] names = new byte[values.length][];
        Params params = new Params();
        for (int k = 0; k < values.length; k++) {
            if (types[k] != -12343 && types[k] != -12346) {
                checkBound(values, types, flags, k);
                // Slot 1 becomes @p0, slot 3 @p1, and so on, matching the numbering of the odd
                // parameter slots.
                names[k] = encodeString("@p" + (k - 1) / 2);
                params.add(names[k], false, values[k], types[k], sizes[k]);
            }
        }
        // With names given, text() writes each parameter slot as its @pN name. Text-piece slots
        // keep names[k] null, but text() does not read names for them.
        byte[] sql = text(values, sizes, types, names, 0, values.length);
        // Builds the parameter tokens in buffer only to copy them out; writePos is reset before
        // and after, so nothing is sent and the buffer is left empty.
        writePos = 0;
        params.writeTo(this);
        byte[] p = new byte[writePos];
        System.arraycopy(buffer, 0, p, 0, writePos);
        writePos = 0;
        // The second element is null when there are no parameters, since writeTo wrote nothing.
        return new byte[][] {sql, p.length == 0 ? null : p};
    }

    /**
     * Language text of slots from..to-1: encoded sections as they are, String pieces encoded,
     * with names the parameter names, else the values as SQL literals.
     */
    private byte[] text(Object[] values, int[] sizes, int[] types, byte[][] names, int from, int to) throws SQLException {
        // For example, a text piece "select * from t where a = " followed by the INTEGER value 5,
        // with names null, yields "select * from t where a = 5".
        ByteArrayOutputStream sql = new ByteArrayOutputStream();
        for (int k = from; k < to; k++) {
            byte[] b;
            if (types[k] == -12343) {
                b = (byte[]) values[k];
            } else if (types[k] == -12346) {
                b = encodeString((String) values[k]);
            } else if (names != null) {
                b = names[k];
            } else {
                // The same unset check as checkBound, but without the output flag, since this
                // branch writes values only as literals.
                if (types[k] == -12345 && values[k] == null) {
                    throw new SQLException("[SybDriver] Parameter " + (k + 1) / 2 + " was not set.", "07001");
                }
                b = encodeString(literal(values[k], types[k], sizes[k]));
            }
            sql.write(b, 0, b.length);
        }
        return sql.toByteArray();
    }

    /**
     * Examples: null gives NULL, true gives 1, and a BigDecimal of 1E+3 gives 1000 through
     * toPlainString. The string O'Brien gives 'O''Brien', with each single quote doubled inside
     * the quotes.
     */
    private String literal(Object v, int type, int size) throws SQLException {
        // Streams and Readers are read first, so only byte[], String or plain values reach the
        // checks below.
        v = readStream(v, type, size);
        if (v == null) {
            return "NULL";
        }
        if (v instanceof byte[]) {
            // Bytes become 0x followed by SybStatement.bytesToString of the array.
            return "0x" + SybStatement.bytesToString((byte[]) v);
        }
        if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue() ? "1" : "0";
        }
        if (v instanceof Number) {
            return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
        }
        StringBuilder s = new StringBuilder("'");
        // A plain java.util.Date is printed through Timestamp.toString in yyyy-mm-dd hh:mm:ss.f
        // form; java.sql types use their own toString.
        String str = v instanceof java.util.Date && !(v instanceof Timestamp) && !(v instanceof java.sql.Date) && !(v instanceof java.sql.Time)
                ? new Timestamp(((java.util.Date) v).getTime()).toString() : v.toString();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            s.append(c);
            if (c == '\'') {
                s.append('\'');
            }
        }
        return s.append('\'').toString();
    }

    /** Streams and Readers are read up to their given length: binary as byte[], text as String. */
    private Object readStream(Object v, int type, int size) throws SQLException {
        try {
            if (v instanceof InputStream) {
                InputStream is = (InputStream) v;
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while (b.size() < size && (n = is.read(buf, 0, Math.min(buf.length, size - b.size()))) > 0) {
                    b.write(buf, 0, n);
                }
                // A stream typed -12347 is decoded as UTF-16BE text. For Types.LONGVARCHAR (-1) it
                // is decoded as ISO-8859-1, and for any other type it stays bytes.
                if (type == -12347) {
                    return new String(b.toByteArray(), "UTF-16BE");
                }
                return type == -1 ? new String(b.toByteArray(), "ISO-8859-1") : b.toByteArray();
            }
            if (v instanceof Reader) {
                StringBuilder s = new StringBuilder();
                char[] buf = new char[4096];
                int n;
                while (s.length() < size && (n = ((Reader) v).read(buf, 0, Math.min(buf.length, size - s.length()))) > 0) {
                    s.append(buf, 0, n);
                }
                return s.toString();
            }
            return v;
        } catch (IOException e) {
            throw SybDriver.toSqlException(e);
        }
    }

    /**
     * Picks a java.sql.Types code from the value's class: Short and Byte widen to INTEGER, Float
     * to DOUBLE, and null or any unlisted class to BINARY.
     */
    private static int sqlTypeOf(Object v) {
        if (v instanceof String) {
            return Types.VARCHAR;
        }
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return Types.INTEGER;
        }
        if (v instanceof Long || v instanceof BigInteger) {
            return Types.BIGINT;
        }
        if (v instanceof Float || v instanceof Double) {
            return Types.DOUBLE;
        }
        if (v instanceof BigDecimal) {
            return Types.DECIMAL;
        }
        if (v instanceof Boolean) {
            return Types.BIT;
        }
        if (v instanceof java.util.Date) {
            return Types.TIMESTAMP;
        }
        return Types.BINARY;
    }

    /** PARAMFMT and PARAMS being built. */
    private class Params {
        final ByteArrayOutputStream fmt = new ByteArrayOutputStream();
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        int count;

        /**
         * Each format entry is the name length, the name, a status byte (1 for output), a 4-byte
         * user type of 0, the type byte, its length fields and a zero locale byte.
         */
        void add(byte[] name, boolean output, Object v, int type, int size) throws SQLException {
            v = readStream(v, type, size);
            // A Boolean bound to a non-bit type is replaced by SybStatement's numeric true or
            // false value, so the numeric branches can encode it.
            if (v instanceof Boolean && type != Types.BIT && type != Types.BOOLEAN) {
                v = ((Boolean) v).booleanValue() ? SybStatement.NUMERIC_TRUE : SybStatement.NUMERIC_FALSE;
            }
            // Type 0, -12345 or JAVA_OBJECT takes its type from the value. A null keeps its type,
            // and for those codes falls to the default branch, which sends a null string.
            if (v != null && (type == 0 || type == -12345 || type == Types.JAVA_OBJECT)) {
                type = sqlTypeOf(v);
            }
            fmt.write(name.length);
            fmt.write(name, 0, name.length);
            fmt.write(output ? 1 : 0);
            int4(fmt, 0);
            byte[] d = null;
            switch (type) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT: {
                // The byte count follows the JDBC type, and higher bytes are dropped. SMALLINT 300
                // sends 2C 01, while TINYINT 300 sends only 2C.
                int len = type == Types.TINYINT ? 1 : type == Types.SMALLINT ? 2 : type == Types.INTEGER ? 4 : 8;
                fmt.write(38);
                fmt.write(len);
                if (v != null) {
                    // A non-Number value is trimmed and parsed as a long, so text that is not a
                    // number throws NumberFormatException.
                    long l = v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString().trim());
                    d = new byte[len];
                    for (int i = 0; i < len; i++) {
                        d[i] = (byte) (l >> (8 * i));
                    }
                }
                break;
            }
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE: {
                // REAL is sent as 4 bytes of float bits; FLOAT and DOUBLE as 8 bytes of double
                // bits, low byte first.
                boolean real = type == Types.REAL;
                fmt.write(109);
                fmt.write(real ? 4 : 8);
                if (v != null) {
                    double dv = v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(v.toString());
                    long bits = real ? Float.floatToIntBits((float) dv) : Double.doubleToLongBits(dv);
                    d = new byte[real ? 4 : 8];
                    for (int i = 0; i < d.length; i++) {
                        d[i] = (byte) (bits >> (8 * i));
                    }
                }
                break;
            }
            case Types.NUMERIC:
            case Types.DECIMAL: {
                BigDecimal bd = v == null ? null : v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
                // The scale comes from the value, with negatives raised to 0; a null uses size
                // clamped to 0..38. For example, 12.50 has scale 2 and unscaled value 1250, sent
                // as 00 04 E2, while -12.50 gives 01 04 E2.
                int scale = bd == null ? Math.max(0, Math.min(size, 38)) : Math.max(0, bd.scale());
                if (bd != null && bd.scale() < 0) {
                    // A negative scale such as 1E+3 is rescaled to 1000 with scale 0, matching the
                    // scale written to the format.
                    bd = bd.setScale(0);
                }
                fmt.write(108);
                // Length 17 and precision 38, in the order Reply.formats reads them back for
                // decimal types.
                fmt.write(17);
                fmt.write(38);
                fmt.write(scale);
                if (bd != null) {
                    byte[] mag = bd.unscaledValue().abs().toByteArray();
                    d = new byte[mag.length + 1];
                    d[0] = (byte) (bd.signum() < 0 ? 1 : 0);
                    System.arraycopy(mag, 0, d, 1, mag.length);
                }
                break;
            }
            case Types.BIT:
            case Types.BOOLEAN:
                fmt.write(104);
                fmt.write(1);
                if (v != null) {
                    // A non-Boolean value must be a Number; a nonzero value gives 1.
                    boolean b = v instanceof Boolean ? ((Boolean) v).booleanValue() : ((Number) v).intValue() != 0;
                    d = new byte[] {(byte) (b ? 1 : 0)};
                }
                break;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                fmt.write(111);
                fmt.write(8);
                if (v != null) {
                    // The value must already be a java.util.Date; a string fails with
                    // ClassCastException here.
                    d = dateTimeBytes((java.util.Date) v);
                }
                break;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                // More than 255 bytes switches to type 225 with a 4-byte maximum and a 4-byte data
                // length, and returns early because locale and count are already written. Exactly
                // 255 bytes stays in the short form.
                d = v == null ? null : v instanceof byte[] ? (byte[]) v : encodeString(v.toString());
                if (d != null && d.length > 255) {
                    fmt.write(225);
                    int4(fmt, 0x7FFFFFFF);
                    fmt.write(0); // locale
                    count++;
                    int4(data, d.length);
                    data.write(d, 0, d.length);
                    return;
                }
                fmt.write(37);
                fmt.write(255);
                break;
            default:
                // Bytes are sent as the text from SybStatement.bytesToString and other values
                // through toString; text over 255 bytes uses type 175 with 4-byte lengths.
                d = v == null ? null : encodeString(v instanceof byte[] ? SybStatement.bytesToString((byte[]) v) : v.toString());
                if (d != null && d.length > 255) {
                    fmt.write(175);
                    int4(fmt, 0x7FFFFFFF);
                    fmt.write(0); // locale
                    count++;
                    int4(data, d.length);
                    data.write(d, 0, d.length);
                    return;
                }
                fmt.write(39);
                fmt.write(255);
            }
            fmt.write(0); // locale
            count++;
            // The short forms carry a 1-byte length, and 0 sends a null.
            if (d == null) {
                data.write(0);
            } else {
                data.write(d.length);
                data.write(d, 0, d.length);
            }
        }

        /** A value already in the server's format, as read from a row. */
        void addRaw(int tdsType, int scale, byte[] d) {
            fmt.write(0);
            fmt.write(0);
            int4(fmt, 0);
            fmt.write(tdsType);
            int fixed = fixedLength(tdsType);
            if (fixed == 0) {
                if (tdsType == 106 || tdsType == 108) {
                    fmt.write(17);
                    fmt.write(38);
                    fmt.write(scale);
                } else {
                    fmt.write(255);
                }
            }
            fmt.write(0);
            count++;
            if (fixed == 0) {
                data.write(d == null ? 0 : d.length);
            }
            if (d != null) {
                data.write(d, 0, d.length);
            }
        }

        /**
         * Writes PARAMFMT (0xEC) with a 2-byte length of format bytes + 2, which counts the count
         * field. For example, 20 format bytes give length 22. PARAMS (0xD7) and the values follow;
         * nothing at all is written when count is 0.
         */
        void writeTo(TdsConnection conn) {
            if (count == 0) {
                return;
            }
            byte[] f = fmt.toByteArray();
            conn.put(new byte[] {(byte) 0xEC});
            conn.putInt(f.length + 2, 2);
            conn.putInt(count, 2);
            conn.put(f);
            conn.put(new byte[] {(byte) 0xD7});
            conn.put(data.toByteArray());
        }
    }

    /**
     * ByteArrayOutputStream.write(int) keeps only the low 8 bits, so this writes v little-endian
     * in 4 bytes.
     */
    private static void int4(ByteArrayOutputStream b, int v) {
        for (int i = 0; i < 4; i++) {
            b.write(v >> (8 * i));
        }
    }

    private static final LocalDateTime BASE_DATE = LocalDateTime.of(1900, 1, 1, 0, 0);

    /** A DATETIME value: days since 1900-01-01 and 300ths of a second since midnight. */
    static byte[] dateTimeBytes(java.util.Date date) {
        LocalDateTime t;
        if (date instanceof java.sql.Time) {
            t = LocalDate.of(1900, 1, 1).atTime(((java.sql.Time) date).toLocalTime());
        } else if (date instanceof java.sql.Date) {
            t = ((java.sql.Date) date).toLocalDate().atStartOfDay();
        } else {
            t = new Timestamp(date.getTime()).toLocalDateTime();
            if (date instanceof Timestamp) {
                t = ((Timestamp) date).toLocalDateTime();
            }
        }
        int days = (int) ChronoUnit.DAYS.between(BASE_DATE.toLocalDate(), t.toLocalDate());
        long ms = t.toLocalTime().toNanoOfDay() / 1000000;
        // Milliseconds become 300ths of a second, rounded. Noon is 43,200,000 ms and gives
        // 12,960,000 ticks; 2 ms gives 1 tick and 1 ms gives 0.
        int ticks = (int) Math.round(ms * 0.3);
        byte[] d = new byte[8];
        for (int i = 0; i < 4; i++) {
            d[i] = (byte) (days >> (8 * i));
            d[4 + i] = (byte) (ticks >> (8 * i));
        }
        return d;
    }

    // -------------------------------------------------------------- responses

    /** A column or parameter format of a ROWFMT or PARAMFMT token. */
    static class Format {
        String name;
        int status;
        int type;
        int length;
        int precision;
        int scale;
        String table;
    }

    /**
     * Types listed here have a fixed size and no length byte in formats or rows; 0 means a length
     * is read from the stream.
     */
    private static int fixedLength(int type) {
        switch (type) {
        case 48:
        case 50:
            return 1;
        case 52:
            return 2;
        case 56:
        case 58:
        case 59:
        case 122:
            return 4;
        case 60:
        case 61:
        case 62:
            return 8;
        }
        return 0;
    }

    /**
     * A read cursor over one received message; u2 and i4 are little-endian, so bytes 34 12 give
     * 0x1234 from u2.
     */
    private class Reply {
        final byte[] b;
        int pos;

        Reply(byte[] b) {
            this.b = b;
        }

        int u1() {
            return b[pos++] & 0xFF;
        }

        int u2() {
            int v = (b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8;
            pos += 2;
            return v;
        }

        void skip(int n) {
            pos += n;
        }

        /**
         * Signed, through readVarLong, so FF FF FF FF gives -1.
         */
        int i4() {
            int v = (int) readVarLong(b, pos, 4);
            pos += 4;
            return v;
        }

        byte[] bytes(int n) {
            byte[] r = new byte[n];
            System.arraycopy(b, pos, r, 0, n);
            pos += n;
            return r;
        }

        String string(int n) {
            return bytesToString(bytes(n));
        }

        /**
         * Per column: a name with a 1-byte length, status, a skipped 4-byte user type and the type
         * byte. Types 34 and 35 add a 4-byte length and a table name with a 2-byte length; 175 and
         * 225 add a 4-byte length; other variable types a 1-byte length; 106 and 108 add precision
         * and scale.
         */
        Format[] formats() {
            pos += 2; // token length
            Format[] f = new Format[u2()];
            for (int i = 0; i < f.length; i++) {
                Format c = f[i] = new Format();
                c.name = string(u1());
                c.status = u1();
                pos += 4; // user type
                c.type = u1();
                int fixed = fixedLength(c.type);
                c.length = fixed;
                if (fixed == 0) {
                    if (c.type == 34 || c.type == 35) {
                        c.length = i4();
                        c.table = string(u2());
                    } else if (c.type == 175 || c.type == 225) {
                        c.length = i4();
                    } else {
                        c.length = u1();
                    }
                    if (c.type == 106 || c.type == 108) {
                        c.precision = u1();
                        c.scale = u1();
                    }
                }
                if (c.precision == 0) {
                    c.precision = c.length;
                }
                skip(u1()); // locale
            }
            return f;
        }

        /**
         * Fixed types are read without a prefix. Others take a 1-byte length, or 4 bytes for 175
         * and 225, and length 0 returns null. Types 34 and 35 start with a pointer length: 0 is
         * null, otherwise the pointer and 8 more bytes are skipped before a 4-byte length.
         */
        byte[] value(Format f) {
            int fixed = fixedLength(f.type);
            if (fixed > 0) {
                return bytes(fixed);
            }
            int len;
            if (f.type == 34 || f.type == 35) {
                int ptr = u1();
                if (ptr == 0) {
                    return null;
                }
                pos += ptr + 8;
                len = i4();
                return bytes(len);
            }
            len = f.type == 175 || f.type == 225 ? i4() : u1();
            return len == 0 ? null : bytes(len);
        }
    }

    /**
     * Decodes with the connection's charset; an unknown charset name falls back to the platform
     * default, as encodeString does.
     */
    private String bytesToString(byte[] b) {
        try {
            return new String(b, charset);
        } catch (IOException e) {
            return new String(b);
        }
    }

    /**
     * Reads the server's answer to the request just sent. Result sets and update counts go to
     * st's result list; with rs given (a cursor), its format and rows go into rs. Errors are
     * thrown after the whole answer was read.
     */
    void readResponse(SybStatement st, Object unused, SybResultSet rs) throws SQLException {
        Reply r = new Reply(receive());
        SQLException errors = null;
        // For a cursor fetch, rows go into the given rs instead of new result sets.
        SybResultSet current = rs;
        Format[] formats = null;
        boolean open = false;
        // Created only once, so result sets and counts from later answers are appended to the same
        // list.
        if (st != null && st.resultList == null) {
            st.resultList = new Vector();
        }
        while (r.pos < r.b.length) {
            int token = r.u1();
            switch (token) {
            case 0xEE: // ROWFMT
                formats = r.formats();
                // Without a cursor, each ROWFMT starts a new result set appended to the list. With
                // no statement the formats are still parsed, so the following rows can be read
                // past.
                if (rs == null) {
                    current = st == null ? null : new SybResultSet(st);
                    if (current != null) {
                        st.resultList.addElement(current);
                    }
                }
                // A cursor's result set keeps the first format it got; later ROWFMTs do not
                // replace it once columnNames is set.
                if (current != null && (rs == null || current.metaData.columnNames == null)) {
                    current.metaData.setFormats(formats);
                }
                // Marks a result set as open, so the DONE that ends it is not taken for an update
                // count.
                open = true;
                break;
            case 0xD1: // ROW
                if (formats == null) {
                    formats = current.metaData.formats; // a cursor fetch: the format came with CUROPEN
                }
                for (int i = 0; i < formats.length; i++) {
                    byte[] v = r.value(formats[i]);
                    // rows past the statement's setMaxRows are read and dropped; a cursor's in seekRow
                    if (current != null && (rs != null || st.getMaxRows() == 0 || current.rows.size() < st.getMaxRows() * formats.length)) {
                        current.rows.addElement(v);
                    }
                }
                break;
            case 0xFD: // DONE
            case 0xFE: // DONEPROC
            case 0xFF: { // DONEINPROC
                // Status bit 0x10 set with no result set open adds the count, for example Integer
                // 3 after an update of three rows; cursor fetches add no counts.
                int status = r.u2();
                r.pos += 2;
                int count = r.i4();
                if (!open && (status & 0x10) != 0 && st != null && rs == null) {
                    st.resultList.addElement(Integer.valueOf(count));
                }
                // Reset after every DONE, so only the DONE right after a ROWFMT and its rows is
                // skipped.
                open = false;
                break;
            }
            case 0x79: { // RETURNSTATUS
                byte[] v = r.bytes(4);
                // Kept only when the statement expects a return status and slot 1 is flagged; it
                // is stored as 4 raw bytes of type 56 in the callable statement, and otherwise
                // dropped.
                if (st != null && st.hasReturnStatus && st.paramFlags[1]) {
                    ((SybCallableStatement) st).outValues[1] = v;
                    ((SybCallableStatement) st).outCodes[1] = 56;
                }
                break;
            }
            case 0xEC: { // PARAMFMT of output parameters, then PARAMS
                Format[] out = r.formats();
                if (r.u1() != 0xD7) {
                    throw new SQLException("[SybDriver] PARAMS expected after PARAMFMT.", "08S01");
                }
                // Output slots are the odd ones; when slot 1 holds the return status, the search
                // starts at slot 3.
                int k = st != null && st.hasReturnStatus ? 3 : 1;
                SybCallableStatement cs = (SybCallableStatement) st;
                for (int i = 0; i < out.length; i++) {
                    byte[] v = r.value(out[i]);
                    // Moves k to the next slot flagged as output, skipping input-only parameters.
                    while (st != null && k < st.paramFlags.length && !st.paramFlags[k]) {
                        k += 2;
                    }
                    // one that comes back under the name of a parameter goes to it, others by position
                    int at = st == null ? -1 : java.util.Arrays.asList(st.paramNames).indexOf(out[i].name);
                    // No name match: the value takes the next flagged slot in order, and k moves
                    // on by 2. A name match leaves k unchanged.
                    if (at < 0) {
                        at = k;
                        k += 2;
                    }
                    // Values for slots beyond paramFlags are read and dropped, which keeps the
                    // token stream aligned.
                    if (st != null && at < st.paramFlags.length) {
                        cs.outValues[at] = v;
                        cs.outCodes[at] = out[i].type;
                        cs.outScales[at] = out[i].scale;
                    }
                }
                break;
            }
            case 0x83: { // CURINFO
                // Only the 4-byte cursor id is read; the rest of the token is skipped by its
                // length.
                int len = r.u2();
                int end = r.pos + len;
                cursorId = r.i4();
                r.pos = end;
                break;
            }
            case 0xE5:
            case 0xAA:
            case 0xAB:
                errors = readMessage(r, token, errors, st);
                break;
            default:
                r.skip(r.u2()); // ENVCHANGE, ORDERBY, CONTROL and other length-prefixed tokens
            }
        }
        // Errors are thrown only after the whole message was read, so the next request starts on a
        // clean stream.
        if (errors != null) {
            throw errors;
        }
    }

    /** EED, ERROR or INFO: severity above 10 is an error, else a warning. */
    private SQLException readMessage(Reply r, int token, SQLException errors, SybStatement st) {
        int len = r.u2();
        int end = r.pos + len;
        int number = r.i4();
        r.u1(); // state
        int severity = r.u1();
        // Used when the message is not an EED or its SQL state is empty.
        String sqlState = "S1000";
        if (token == 0xE5) {
            int n = r.u1();
            if (n > 0) {
                sqlState = r.string(n);
            }
            r.u1(); // status
            r.u2(); // transaction state
        }
        String msg = r.string(r.u2());
        // Jumps to the token end, so any fields after the message text are skipped.
        r.pos = end;
        if (severity > 10) {
            return SybDriver.chainException(errors, new SQLException(msg, sqlState, number));
        }
        SQLWarning w = new SQLWarning(msg, sqlState, number);
        if (st != null) {
            st.warnings = (SQLWarning) SybDriver.chainException(st.warnings, w);
        } else {
            warnings = (SQLWarning) SybDriver.chainException(warnings, w);
        }
        return errors;
    }

    /** Runs a command of the connection itself. */
    private void command(String sql) throws SQLException {
        synchronized (this) {
            sendSqlText((byte) 1, sql);
            readResponse(null, null, null);
        }
    }

    // ---------------------------------------------------------------- values

    /** A little-endian signed integer of len bytes. */
    static long readVarLong(byte[] b, int off, int len) {
        long v = 0;
        for (int i = len - 1; i >= 0; i--) {
            v = (v << 8) | (b[off + i] & 0xFF);
        }
        if (len < 8) {
            int shift = 64 - 8 * len;
            v = (v << shift) >> shift;
        }
        return v;
    }

    /** The Java value of a server value of the given TDS type. */
    Object convertValue(byte[] d, int type, int precision, int scale) throws SQLException {
        if (d == null) {
            return null;
        }
        switch (type) {
        case 47:
        case 39:
        case 35:
        case 175:
            return bytesToString(d);
        case 48:
            return Integer.valueOf(d[0] & 0xFF);
        case 52:
        case 56:
            return Integer.valueOf((int) readVarLong(d, 0, d.length));
        case 38:
            if (d.length == 1) {
                return Integer.valueOf(d[0] & 0xFF);
            }
            return d.length == 8 ? (Object) Long.valueOf(readVarLong(d, 0, 8)) : (Object) Integer.valueOf((int) readVarLong(d, 0, d.length));
        case 50:
        case 104:
            return Boolean.valueOf(d[0] != 0);
        case 59:
        case 62:
        case 109:
            if (d.length == 4) {
                return Float.valueOf(Float.intBitsToFloat((int) readVarLong(d, 0, 4)));
            }
            return Double.valueOf(Double.longBitsToDouble(readVarLong(d, 0, 8)));
        case 60:
        case 122:
        case 110: {
            // Scaled by 4 decimal places. The 8-byte form puts the signed high half first and the
            // unsigned low half second; a 4-byte value of 12345 gives 1.2345.
            long v = d.length == 8 ? readVarLong(d, 0, 4) << 32 | (readVarLong(d, 4, 4) & 0xFFFFFFFFL) : readVarLong(d, 0, 4);
            return BigDecimal.valueOf(v, 4);
        }
        case 61:
        case 58:
        case 111: {
            LocalDateTime t;
            if (d.length == 4) {
                // The 4-byte form holds two unsigned 2-byte fields, days and minutes; days 1 with
                // minutes 90 gives the day after BASE_DATE at 01:30.
                t = BASE_DATE.plusDays((d[0] & 0xFF) | (d[1] & 0xFF) << 8).plusMinutes((d[2] & 0xFF) | (d[3] & 0xFF) << 8);
            } else {
                long ticks = readVarLong(d, 4, 4) & 0xFFFFFFFFL;
                // Ticks are 300ths of a second, so 300 ticks become 1000 ms; the result is rounded
                // to whole milliseconds.
                t = BASE_DATE.plusDays(readVarLong(d, 0, 4)).plusNanos(Math.round(ticks / 0.3) * 1000000L);
            }
            return Timestamp.valueOf(t);
        }
        case 106:
        case 108: {
            byte[] mag = new byte[d.length - 1];
            System.arraycopy(d, 1, mag, 0, mag.length);
            BigInteger i = new BigInteger(1, mag);
            // The first byte is the sign, and the rest is a big-endian magnitude with the format's
            // scale. For example 01 04 E2 with scale 2 gives -12.50.
            return new BigDecimal(d[0] != 0 ? i.negate() : i, scale);
        }
        }
        return d;
    }

    /** A date value from what a getter found: a Date as it is, a String parsed. */
    Object toDateTimeValue(Object o) throws SQLException {
        if (o instanceof java.util.Date) {
            return o;
        }
        String s = o.toString().trim();
        try {
            // Ten characters or fewer are parsed as java.sql.Date text, longer ones as Timestamp
            // text; either failure becomes SQL state 22007.
            if (s.length() <= 10) {
                return java.sql.Date.valueOf(s);
            }
            return Timestamp.valueOf(s);
        } catch (IllegalArgumentException e) {
            throw new SQLException("[SybDriver] Can not convert '" + s + "' to a date.", "22007");
        }
    }

    /** The offset between the default time zone and the calendar's at the date, in ms. */
    static long timezoneOffset(java.util.Date date, Calendar cal) {
        // Returns the default zone's offset minus cal's offset at that instant, daylight time
        // included. A cal at UTC+2 with a UTC default gives -7,200,000. cal is left set to date.
        if (cal == null) {
            return 0;
        }
        cal.setTime(date);
        long off = -cal.get(Calendar.ZONE_OFFSET) - cal.get(Calendar.DST_OFFSET);
        Calendar local = Calendar.getInstance();
        local.setTime(date);
        return off + local.get(Calendar.ZONE_OFFSET) + local.get(Calendar.DST_OFFSET);
    }

    byte[] encodeString(String s) {
        try {
            return s.getBytes(charset);
        } catch (IOException e) {
            return s.getBytes();
        }
    }

    /**
     * Counts every single quote, so a doubled quote counts twice; "it''s" gives 2.
     */
    int countQuotes(String s) {
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\'') {
                n++;
            }
        }
        return n;
    }

    /** The tables named after FROM of a query, without aliases; null if there is no FROM. */
    String[] parseTableName(String sql) {
        if (sql == null) {
            return null;
        }
        String upper = sql.toUpperCase();
        int from = upper.indexOf(" FROM ");
        if (from < 0) {
            return null;
        }
        String rest = sql.substring(from + 6);
        // The earliest of these keywords ends the table list; without one, the list runs to the
        // end of the text.
        String[] ends = {" WHERE ", " ORDER ", " GROUP ", " HAVING ", " FOR ", " UNION "};
        int end = rest.length();
        for (String e : ends) {
            int i = rest.toUpperCase().indexOf(e);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        String[] tables = rest.substring(0, end).split(",");
        for (int i = 0; i < tables.length; i++) {
            tables[i] = tables[i].trim().split("\\s+")[0];
        }
        return tables;
    }

    /**
     * Expands the JDBC escapes: {call p(?)} becomes exec p ?, {?=call p(?)} exec ? p ? (with
     * callEscape and hasReturnStatus set on st), {d ...}, {t ...}, {ts ...} their literal,
     * {fn f(...)} and {oj ...} their content. A query ending in FOR UPDATE sets forUpdate.
     */
    String expandEscapes(String sql, SybPreparedStatement st, boolean fwdReadOnly) throws SQLException {
        StringBuilder out = new StringBuilder();
        int n = sql.length();
        char quote = 0;
        for (int i = 0; i < n; i++) {
            char c = sql.charAt(i);
            // Text inside single or double quotes is copied unchanged, so braces in literals are
            // not taken for escapes.
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
                out.append(c);
            } else if (c == '\'' || c == '"') {
                quote = c;
                out.append(c);
            } else if (c == '{') {
                int end = closingBrace(sql, i);
                String body = sql.substring(i + 1, end).trim();
                String lower = body.toLowerCase();
                // For example "{?=call p(?)}" becomes "exec ? p ?", and "{call p(?, ?)}" becomes
                // "exec p ?, ?".
                if (lower.startsWith("?")) {
                    int call = lower.indexOf("call");
                    out.append("exec ? ").append(procCall(body.substring(call + 4)));
                    if (st != null) {
                        st.callEscape = true;
                        st.hasReturnStatus = true;
                    }
                } else if (lower.startsWith("call")) {
                    out.append("exec ").append(procCall(body.substring(4)));
                } else if (lower.startsWith("ts") || lower.startsWith("d") || lower.startsWith("t")) {
                    // Everything from the first quote onward is kept, so "{d 'x'}" becomes "'x'".
                    out.append(body.substring(body.indexOf('\'')));
                } else if (lower.startsWith("fn")) {
                    // The content is expanded again, so escapes nested inside fn or oj are
                    // expanded too, and the braces are dropped.
                    out.append(expandEscapes(body.substring(2).trim(), st, fwdReadOnly));
                } else if (lower.startsWith("oj")) {
                    out.append(expandEscapes(body.substring(2).trim(), st, fwdReadOnly));
                } else if (lower.startsWith("escape")) {
                    out.append(body);
                } else {
                    throw new SQLException("[SybDriver] Unknown escape: {" + body + "}", "S1000");
                }
                // Continues after the matching closing brace.
                i = end;
            } else {
                out.append(c);
            }
        }
        String result = out.toString();
        // Matched on the trimmed, upper-cased text; (?s) lets FOR UPDATE OF column lists span line
        // breaks.
        if (st != null && result.trim().toUpperCase().matches("(?s).*\\sFOR\\s+UPDATE(\\s+OF\\s.*)?")) {
            st.forUpdate = true;
        }
        return result;
    }

    /**
     * Counts brace depth outside quoted text and returns the index of the brace that closes the
     * one at open. For "{fn f({d 'x'})}" that is the last character.
     */
    private static int closingBrace(String sql, int open) throws SQLException {
        int depth = 0;
        char quote = 0;
        for (int i = open; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '\'' || c == '"') {
                quote = c;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                return i;
            }
        }
        throw new SQLException("[SybDriver] Unclosed escape in: " + sql, "S1000");
    }

    /** " p(?, ?)" becomes "p ?, ?". */
    private static String procCall(String s) {
        s = s.trim();
        int open = s.indexOf('(');
        if (open < 0) {
            return s;
        }
        return s.substring(0, open).trim() + " " + s.substring(open + 1, s.lastIndexOf(')')).trim();
    }

    // ------------------------------------------------------------ Connection

    private void checkOpen() throws SQLException {
        if (closed) {
            throw new SQLException("[SybDriver] Connection is closed.", "08003");
        }
    }

    public Statement createStatement() throws SQLException {
        return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        checkOpen();
        return new SybStatement(this, resultSetType, resultSetConcurrency);
    }

    /**
     * The holdability argument is ignored; getHoldability always reports CLOSE_CURSORS_AT_COMMIT.
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int holdability) throws SQLException {
        return createStatement(resultSetType, resultSetConcurrency);
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        checkOpen();
        return new SybPreparedStatement(this, sql);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        checkOpen();
        return new SybPreparedStatement(this, sql, resultSetType, resultSetConcurrency);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int holdability) throws SQLException {
        return prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    /**
     * Only NO_GENERATED_KEYS is accepted; other values throw.
     */
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        if (autoGeneratedKeys != Statement.NO_GENERATED_KEYS) {
            throw notSupported();
        }
        return prepareStatement(sql);
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        throw notSupported();
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        throw notSupported();
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        checkOpen();
        return new SybCallableStatement(this, sql);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        checkOpen();
        return new SybCallableStatement(this, sql, resultSetType, resultSetConcurrency);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int holdability) throws SQLException {
        return prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    /**
     * Passing no statement means no statement flags are set; only the expanded text is returned.
     */
    public String nativeSQL(String sql) throws SQLException {
        return expandEscapes(sql, null, true);
    }

    /**
     * Switching on commits the open transaction before set chained off; switching off sends set
     * chained on. The same value sends nothing, and the field changes only after the commands
     * succeed.
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        checkOpen();
        if (autoCommit != this.autoCommit) {
            if (autoCommit) {
                command("commit tran");
            }
            command(autoCommit ? "set chained off" : "set chained on");
            this.autoCommit = autoCommit;
        }
    }

    public boolean getAutoCommit() throws SQLException {
        return autoCommit;
    }

    /**
     * In autocommit mode nothing is sent, since the server commits each statement itself.
     */
    public void commit() throws SQLException {
        checkOpen();
        if (!autoCommit) {
            command("commit tran");
        }
    }

    public void rollback() throws SQLException {
        checkOpen();
        if (!autoCommit) {
            command("rollback tran");
        }
    }

    /**
     * The two-byte token is sent with send errors ignored. The connection is then marked closed
     * and the channel released; a second call returns at once.
     */
    public void close() throws SQLException {
        if (closed) {
            return;
        }
        try {
            writePos = 0;
            put(new byte[] {0x71, 0});
            sendPacket((byte) 15);
        } catch (SQLException e) {
            // the server may be gone already
        }
        closed = true;
        try {
            if (channel instanceof Socket) {
                ((Socket) channel).close();
            } else {
                ((RandomAccessFile) channel).close();
            }
        } catch (IOException e) {
            throw SybDriver.toSqlException(e);
        }
    }

    public boolean isClosed() throws SQLException {
        return closed;
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        throw notSupported();
    }

    /**
     * Only recorded; nothing is sent to the server.
     */
    public void setReadOnly(boolean readOnly) throws SQLException {
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() throws SQLException {
        return readOnly;
    }

    public void setCatalog(String catalog) throws SQLException {
        checkOpen();
        // The name goes into the use command as it is given.
        command("use " + catalog);
        this.catalog = catalog;
    }

    public String getCatalog() throws SQLException {
        return catalog;
    }

    public void setTransactionIsolation(int level) throws SQLException {
        checkOpen();
        // READ_UNCOMMITTED maps to 0, READ_COMMITTED to 1, REPEATABLE_READ to 2, and any other
        // level, including SERIALIZABLE, to 3.
        int ase = level == TRANSACTION_READ_UNCOMMITTED ? 0 : level == TRANSACTION_READ_COMMITTED ? 1 : level == TRANSACTION_REPEATABLE_READ ? 2 : 3;
        command("set transaction isolation level " + ase);
        isolation = level;
    }

    public int getTransactionIsolation() throws SQLException {
        return isolation;
    }

    public SQLWarning getWarnings() throws SQLException {
        return warnings;
    }

    public void clearWarnings() throws SQLException {
        warnings = null;
    }

    /**
     * Returns the exception instead of throwing it, so callers write throw notSupported().
     */
    static SQLException notSupported() {
        return new SQLException("[SybDriver] Function not supported", "IM001");
    }

    public Map<String, Class<?>> getTypeMap() throws SQLException {
        throw notSupported();
    }

    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        throw notSupported();
    }

    public void setHoldability(int holdability) throws SQLException {
        // Only CLOSE_CURSORS_AT_COMMIT is accepted; other values throw.
        if (holdability != ResultSet.CLOSE_CURSORS_AT_COMMIT) {
            throw notSupported();
        }
    }

    public int getHoldability() throws SQLException {
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    public Savepoint setSavepoint() throws SQLException {
        throw notSupported();
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        throw notSupported();
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        throw notSupported();
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        throw notSupported();
    }

    public Clob createClob() throws SQLException {
        throw notSupported();
    }

    public Blob createBlob() throws SQLException {
        throw notSupported();
    }

    public NClob createNClob() throws SQLException {
        throw notSupported();
    }

    public SQLXML createSQLXML() throws SQLException {
        throw notSupported();
    }

    /**
     * The timeout is not applied; validity is one select 1 round trip. Any failure gives false,
     * and an I/O failure during it also marks the connection closed.
     */
    public boolean isValid(int timeout) throws SQLException {
        if (closed) {
            return false;
        }
        try {
            command("select 1");
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        throw new SQLClientInfoException();
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        throw new SQLClientInfoException();
    }

    public String getClientInfo(String name) throws SQLException {
        return null;
    }

    public Properties getClientInfo() throws SQLException {
        return new Properties();
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw notSupported();
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw notSupported();
    }

    public void setSchema(String schema) throws SQLException {
        throw notSupported();
    }

    public String getSchema() throws SQLException {
        return null;
    }

    /**
     * The executor is ignored; the connection is closed at once on the calling thread.
     */
    public void abort(Executor executor) throws SQLException {
        close();
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        throw notSupported();
    }

    public int getNetworkTimeout() throws SQLException {
        return 0;
    }

    /**
     * Only this connection itself can be unwrapped; any other interface throws with SQL state
     * S1000.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new SQLException("[SybDriver] Not a wrapper for " + iface.getName(), "S1000");
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
