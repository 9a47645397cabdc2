/*
 * Stand-in for the bridge server's client driver, which is not part of this project. It speaks the
 * protocol that com.inet.jj.srv.ConnectionHandler reads and writes (little-endian numbers, packets
 * of at most 2048 bytes, strings masked with the session key) and offers only the requests that
 * the bridge's jobs use: login, statements, prepared statements and named commands, batches,
 * database metadata and result-set rows.
 */
package com.inet.jj.client;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.Socket;
import java.sql.BatchUpdateException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class BridgeClient implements AutoCloseable {

    /** Payload bytes of one packet, the size of the server's buffer. */
    static final int PACKET_SIZE = 2048;

    /** Column counts of the metadata result sets, which the server sends without a header. */
    static final int TABLES_COLUMNS = 10, COLUMNS_COLUMNS = 24;

    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;
    private final int key;
    private int session;

    // the request being written
    private final ByteArrayOutputStream request = new ByteArrayOutputStream();
    private final byte[] packet = new byte[PACKET_SIZE];
    private int packetLength;

    // the reply being read
    private byte[] reply = new byte[0];
    private int replyPos;
    private boolean replyFinal = true;

    /** The result of an execute: an update count or the rows of a result set. */
    public static class Result {
        public int updateCount = -1;
        public String[] columnNames;
        public int[] columnTypes;
        public final List<Object[]> rows = new ArrayList<>();

        public boolean isResultSet() {
            return columnNames != null;
        }
    }

    public BridgeClient(String host, int port) throws IOException {
        socket = new Socket(host, port);
        in = new DataInputStream(socket.getInputStream());
        out = socket.getOutputStream();
        key = (int) (System.nanoTime() & 0x7FFF) | 1;
    }

    /**
     * Opens the session. jj_url is a JDBC URL or the alias of a data source that the server
     * publishes; the other properties (user, password) go to the back-end driver.
     */
    public int login(String url, Properties props, String clientName) throws IOException, SQLException {
        Properties all = new Properties();
        all.putAll(props);
        all.setProperty("jj_url", url);
        begin(0, 0, clientName == null ? 0 : -1);
        writeInt(key);
        writeInt(all.size());
        for (String name : all.stringPropertyNames()) {
            writeString(name, key);
            writeString(all.getProperty(name), key);
        }
        if (clientName != null) {
            nextPacket();
            writeString(clientName, 0);
        }
        send();
        session = readInt();
        end();
        return session;
    }

    public int createStatement() throws IOException, SQLException {
        return call(session, 104);
    }

    public int prepareStatement(String sql) throws IOException, SQLException {
        begin(session, session, 116);
        writeString(sql, key);
        return sendForId();
    }

    /** Prepares a command that the server owner added with addCommand. */
    public int prepareCommand(String name) throws IOException, SQLException {
        begin(session, session, 126);
        writeString(name, key);
        return sendForId();
    }

    public Result execute(int statement, String sql) throws IOException, SQLException {
        begin(session, statement, 405);
        writeString(sql, key);
        send();
        return readResult(readBoolean());
    }

    public Result executeQuery(int statement, String sql) throws IOException, SQLException {
        begin(session, statement, 407);
        writeString(sql, key);
        send();
        return readResult(true);
    }

    public int executeUpdate(int statement, String sql) throws IOException, SQLException {
        begin(session, statement, 408);
        writeString(sql, key);
        send();
        int count = readInt();
        end();
        return count;
    }

    public int[] executeBatch(int statement, String... sqls) throws IOException, SQLException {
        begin(session, statement, 406);
        writeInt(sqls.length);
        for (String sql : sqls) {
            writeString(sql, key);
        }
        send();
        return readBatchCounts(sqls.length);
    }

    /**
     * Executes a prepared statement or command with its parameters. With names, each parameter
     * is bound by its name, as the %name% of a text command or through setObject(name, value)
     * of a Java command.
     */
    public Result executePrepared(int statement, String commandName, String[] names, Object... params)
            throws IOException, SQLException {
        begin(session, statement, 802);
        writeInt(params.length);
        writeBoolean(names != null);
        if (names != null) {
            writeString(commandName, key);
        }
        for (int i = 0; i < params.length; i++) {
            if (names != null) {
                writeString(names[i], key);
            }
            writeValue(params[i]);
        }
        send();
        return readResult(readBoolean());
    }

    public int[] executePreparedBatch(int statement, Object[][] rows) throws IOException, SQLException {
        begin(session, statement, 801);
        writeInt(rows.length);
        writeInt(rows.length == 0 ? 0 : rows[0].length);
        writeBoolean(false);
        for (Object[] row : rows) {
            for (Object value : row) {
                writeValue(value);
            }
        }
        send();
        return readBatchCounts(rows.length);
    }

    public List<Object[]> getTables(String catalog, String schema, String table, String[] types)
            throws IOException, SQLException {
        int metaData = call(session, 107);
        begin(session, metaData, 259);
        writeString(catalog, key);
        writeString(schema, key);
        writeString(table, key);
        writeInt(types == null ? -1 : types.length);
        for (int i = 0; types != null && i < types.length; i++) {
            writeString(types[i], key);
        }
        return fetchAll(sendForId(), TABLES_COLUMNS);
    }

    public List<Object[]> getColumns(String catalog, String schema, String table, String column)
            throws IOException, SQLException {
        int metaData = call(session, 107);
        begin(session, metaData, 211);
        writeString(catalog, key);
        writeString(schema, key);
        writeString(table, key);
        writeString(column, key);
        return fetchAll(sendForId(), COLUMNS_COLUMNS);
    }

    public void commit() throws IOException, SQLException {
        request(session, 102);
    }

    public void setAutoCommit(boolean autoCommit) throws IOException, SQLException {
        begin(session, session, 119);
        writeBoolean(autoCommit);
        send();
        end();
    }

    /** Closes a statement on the server. */
    public void closeStatement(int statement) throws IOException, SQLException {
        request(statement, 404);
    }

    /** Closes the session; the server closes the back-end connection and the socket. */
    @Override
    public void close() throws IOException, SQLException {
        try {
            request(session, 101);
        } finally {
            socket.close();
        }
    }

    // ------------------------------------------------------------------ replies

    private int call(int object, int code) throws IOException, SQLException {
        begin(session, object, code);
        return sendForId();
    }

    /** Sends a request whose reply carries no data. */
    private void request(int object, int code) throws IOException, SQLException {
        begin(session, object, code);
        send();
        end();
    }

    private int sendForId() throws IOException, SQLException {
        send();
        int id = readInt();
        end();
        return id;
    }

    /** Reads the header of a result set and all its rows, or an update count. */
    private Result readResult(boolean isResultSet) throws IOException, SQLException {
        Result result = new Result();
        if (!isResultSet) {
            result.updateCount = readInt();
            end();
            return result;
        }
        int rs = readInt();
        if (rs == -1) {
            end();
            return result;
        }
        readInt(); // the id of the result set's metadata
        int count = readInt();
        result.columnNames = new String[count];
        result.columnTypes = new int[count];
        for (int i = 0; i < count; i++) {
            result.columnNames[i] = readString();
            result.columnTypes[i] = readInt();
        }
        end();
        result.rows.addAll(fetchAll(rs, count));
        return result;
    }

    /** Reads every row of a result set with request 580 (next), then closes it. */
    private List<Object[]> fetchAll(int rs, int columns) throws IOException, SQLException {
        List<Object[]> rows = new ArrayList<>();
        if (rs == -1) {
            return rows;
        }
        while (true) {
            begin(session, rs, 580);
            writeBoolean(false);
            send();
            if (!readBoolean()) {
                end();
                break;
            }
            Object[] row = new Object[columns];
            for (int i = 0; i < columns; i++) {
                row[i] = readValue();
            }
            end();
            rows.add(row);
        }
        begin(session, rs, 505);
        writeInt(-1);
        send();
        end();
        return rows;
    }

    private int[] readBatchCounts(int requested) throws IOException, SQLException {
        int n = readInt();
        int[] counts = new int[n];
        for (int i = 0; i < n; i++) {
            counts[i] = readInt();
        }
        if (n < requested) {
            String message = readString();
            String state = readString();
            end();
            throw new BatchUpdateException(message, state, counts);
        }
        end();
        return counts;
    }

    private Object readValue() throws IOException, SQLException {
        int tag = readByte();
        switch (tag) {
            case -1: return null;
            case 10: return readInt();
            case 11: return (byte) readByte();
            case 12: return (short) (readByte() & 0xFF | readByte() << 8);
            case 13: return readLong();
            case 14: return Float.intBitsToFloat(readInt());
            case 15: return Double.longBitsToDouble(readLong());
            case 16: {
                double value = Double.longBitsToDouble(readLong());
                return new BigDecimal(value).setScale(readInt(), RoundingMode.HALF_UP);
            }
            case 17: return readString();
            case 18: return new Date(readLong());
            case 19: return new Time(readLong());
            case 20: return new Timestamp(readLong());
            case 21: return readBytes();
            case 22: return readBoolean();
            case 24:
            case 25: {
                int id = readInt();
                return (tag == 24 ? "BLOB #" : "CLOB #") + id + " of length " + readLong();
            }
            default: throw new IOException("Unknown value tag " + tag);
        }
    }

    private void readPacket() throws IOException, SQLException {
        if (replyFinal) {
            throw new IOException("Reply ended before its data");
        }
        int header = in.readUnsignedByte() | in.readUnsignedByte() << 8;
        boolean error = in.readUnsignedByte() == 1;
        reply = new byte[(header & 0x7FFF) - 3];
        in.readFully(reply);
        replyPos = 0;
        replyFinal = (header & 0x8000) == 0;
        if (error) {
            String message = readString();
            String state = readString();
            end();
            throw new SQLException(message, state);
        }
    }

    private void need(int n) throws IOException, SQLException {
        if (reply.length < replyPos + n) {
            readPacket();
        }
    }

    /** Reads the packets that are left of the reply. */
    private void end() throws IOException, SQLException {
        while (!replyFinal) {
            readPacket();
        }
    }

    private int readByte() throws IOException, SQLException {
        need(1);
        return reply[replyPos++];
    }

    private boolean readBoolean() throws IOException, SQLException {
        return readByte() == 1;
    }

    private int readInt() throws IOException, SQLException {
        need(4);
        int v = 0;
        for (int i = 0; i < 4; i++) {
            v |= (reply[replyPos++] & 0xFF) << (8 * i);
        }
        return v;
    }

    private long readLong() throws IOException, SQLException {
        need(8);
        long v = 0;
        for (int i = 0; i < 8; i++) {
            v |= (reply[replyPos++] & 0xFFL) << (8 * i);
        }
        return v;
    }

    private String readString() throws IOException, SQLException {
        int n = readInt();
        if (n == -1) {
            return null;
        }
        char[] chars = new char[n];
        for (int i = 0; i < n; i++) {
            need(2);
            chars[i] = (char) ((reply[replyPos++] & 0xFF | (reply[replyPos++] & 0xFF) << 8) ^ key);
        }
        return new String(chars);
    }

    private byte[] readBytes() throws IOException, SQLException {
        int n = readInt();
        if (n == -1) {
            return null;
        }
        byte[] data = new byte[n];
        for (int done = 0; done < n;) {
            if (replyPos == reply.length) {
                readPacket();
            }
            int chunk = Math.min(n - done, reply.length - replyPos);
            System.arraycopy(reply, replyPos, data, done, chunk);
            done += chunk;
            replyPos += chunk;
        }
        return data;
    }

    // ------------------------------------------------------------------ requests

    /** Starts a request: session id, object id and request code, in a new packet. */
    private void begin(int aid, int ssid, int code) throws IOException {
        request.reset();
        packetLength = 0;
        writeInt(aid);
        writeInt(ssid);
        room(2);
        packet[packetLength++] = (byte) code;
        packet[packetLength++] = (byte) (code >> 8);
    }

    /** Starts a new packet when the next n bytes do not fit, as the server reads no value across packets. */
    private void room(int n) {
        if (PACKET_SIZE < packetLength + n) {
            flushPacket(true);
        }
    }

    private void nextPacket() {
        flushPacket(true);
    }

    private void flushPacket(boolean more) {
        int header = (packetLength + 2) | (more ? 0x8000 : 0);
        request.write(header);
        request.write(header >> 8);
        request.write(packet, 0, packetLength);
        packetLength = 0;
    }

    private void send() throws IOException {
        flushPacket(false);
        request.writeTo(out);
        out.flush();
        reply = new byte[0];
        replyFinal = false;
    }

    private void writeByte(int b) {
        room(1);
        packet[packetLength++] = (byte) b;
    }

    private void writeBoolean(boolean b) {
        writeByte(b ? 1 : 0);
    }

    private void writeInt(int v) {
        room(4);
        for (int i = 0; i < 4; i++) {
            packet[packetLength++] = (byte) (v >> (8 * i));
        }
    }

    private void writeLong(long v) {
        room(8);
        for (int i = 0; i < 8; i++) {
            packet[packetLength++] = (byte) (v >> (8 * i));
        }
    }

    private void writeString(String s, int mask) {
        if (s == null) {
            writeInt(-1);
            return;
        }
        writeInt(s.length());
        for (int i = 0; i < s.length(); i++) {
            room(2);
            int c = s.charAt(i) ^ mask;
            packet[packetLength++] = (byte) c;
            packet[packetLength++] = (byte) (c >> 8);
        }
    }

    private void writeBytes(byte[] data) {
        writeInt(data.length);
        for (int done = 0; done < data.length;) {
            if (packetLength == PACKET_SIZE) {
                flushPacket(true);
            }
            int chunk = Math.min(data.length - done, PACKET_SIZE - packetLength);
            System.arraycopy(data, done, packet, packetLength, chunk);
            packetLength += chunk;
            done += chunk;
        }
    }

    /** Writes a parameter value with the tag the server binds it by. */
    private void writeValue(Object v) {
        if (v == null) {
            writeByte(-1);
        } else if (v instanceof Integer) {
            writeByte(10);
            writeInt((Integer) v);
        } else if (v instanceof Long) {
            writeByte(13);
            writeLong((Long) v);
        } else if (v instanceof Double || v instanceof BigDecimal) {
            writeByte(15);
            writeLong(Double.doubleToLongBits(((Number) v).doubleValue()));
        } else if (v instanceof Date) {
            writeByte(18);
            writeLong(((Date) v).getTime());
        } else if (v instanceof Timestamp) {
            writeByte(20);
            writeLong(((Timestamp) v).getTime());
        } else if (v instanceof byte[]) {
            writeByte(21);
            writeBytes((byte[]) v);
        } else if (v instanceof Boolean) {
            writeByte(22);
            writeBoolean((Boolean) v);
        } else {
            writeByte(17);
            writeString(v.toString(), key);
        }
    }

    /**
     * Runs SQL through the bridge and prints what comes back.
     * Arguments: host:port jdbc-url-or-alias user password sql...
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 5) {
            System.err.println("usage: BridgeClient host:port jdbc-url-or-alias user password sql...");
            System.exit(2);
        }
        String[] address = args[0].split(":");
        Properties props = new Properties();
        props.setProperty("user", args[2]);
        props.setProperty("password", args[3]);
        try (BridgeClient client = new BridgeClient(address[0], Integer.parseInt(address[1]))) {
            client.login(args[1], props, "BridgeClient");
            int statement = client.createStatement();
            for (int i = 4; i < args.length; i++) {
                System.out.println("> " + args[i]);
                try {
                    print(client.execute(statement, args[i]));
                } catch (SQLException e) {
                    System.out.println("error " + e.getSQLState() + ": " + e.getMessage());
                }
            }
        } catch (SQLException e) {
            System.out.println("error " + e.getSQLState() + ": " + e.getMessage());
            System.exit(1);
        }
    }

    static void print(Result result) {
        if (!result.isResultSet()) {
            System.out.println("update count: " + result.updateCount);
            return;
        }
        System.out.println(String.join("\t", result.columnNames));
        for (Object[] row : result.rows) {
            StringBuilder line = new StringBuilder();
            for (Object value : row) {
                line.append(line.length() == 0 ? "" : "\t").append(value);
            }
            System.out.println(line);
        }
        System.out.println("(" + result.rows.size() + " rows)");
    }
}
