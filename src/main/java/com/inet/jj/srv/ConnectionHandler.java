/*
 * Serves one client socket on its own thread, turning binary request packets into JDBC calls and
 * writing the results back in the same packet format. run reads each request's session id, object
 * id and request code. A zero session id opens a pooled Connection under this handler's hashCode;
 * any other id selects the registered handler whose objs table holds the addressed Connection,
 * Statement, ResultSet, metadata or LOB. executeCommand dispatches on the request code, and the
 * read and write helpers share one buffer and one position for both directions, so every request
 * argument is read before beginResponse resets the position for the reply. close2 releases a
 * session's objects and connection and unregisters it.
 */
package com.inet.jj.srv;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.Socket;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
  * These threads handle the requests from each client. They execute the requests
  * using SQL connections obtained from the common
  * pooler. Each 'Connection' object received from the pooler has its SQL 
  * objects (Statements and ResultSets) kept in a table so that they can 
  * be closed when the client disconnects. A new 
  * handler is instantiated by the server whenever a client begins a connection.
  * The session ID of a connection is the hash code of the handler that
  * opened it. Requests for a session may arrive on the socket of another handler.
  */

class ConnectionHandler implements Runnable
{

    
    /** The connection socket */
    Socket socket;


    /** The network inputstream */
    InputStream in;


    /** The network outputstream */
    OutputStream out;


    /** This connection's buffer */
    byte[] buffer;


    /** Current position of the buffer to read/write */
    int pos;


    /** The end of this connection */
    boolean finished;


    /** Length of the payload to which 'pos' cannot go beyond */
    int max;

    
    /** Table to keep all objects (Statements and ResultSets) used by this 
      * connection. */
    ObjectHashtable objs = new ObjectHashtable();

    /** Input/Output temporary buffer length */
    final static int BUFFER_SIZE = 2048;


    /** Server's reference */
    JJServer server;

    
    /** The SQL connection used by this handler */
    Connection con;


    int timeout;


    /** It marks the value that is going to be used to hide the characters
     * passed.
     */
    int key;

    // The current sql being executed (that of a stmt or a command)
    String currentCommand;
    
    // The client's name or IP
    String clientName;
    
    // The data source name
    String dataSourceName;

    // Counts the currently open statements
    int statementCount;

    // Counts the currently open result sets
    int resultSetCount;

    // Counts the currently open callable statements
    int callableCount;

    // Counts the currently open prepared statements (and commands)
    int preparedCount;

    // Counts the currently open java commands
    int javaCommandCount;

    // The time when this connection was established.
    long connectTime;

    // SQL of each open statement, kept only while the server has a log stream
    Hashtable statementSql;

    // The session that the current request belongs to
    private ConnectionHandler currentSession;

    // The time of the last request
    long lastActivity;

    // False while the packet being written is followed by further packets
    private boolean finalPacket;

    // True if the last packet read from the client was not flagged as continued
    private boolean clientPacketFinal;


    /**
     * This method sets the server and socket and prepares the communication
     * with the client.
     * 
     * @param socket The client
     * @param server This server's reference
     * 
     * @exception IOException Throws this exception if the connection is broken
     */
    ConnectionHandler(Socket socket, JJServer server) throws IOException
    {
        this.socket = socket;
        in = socket.getInputStream();
        out = socket.getOutputStream();
        this.server = server;
        // The same 2048-byte array holds each incoming packet and each outgoing reply. In a reply,
        // bytes 0-1 carry the packet length and byte 2 the error flag.
        buffer = new byte[ BUFFER_SIZE ];
        // Both times start equal. run refreshes lastActivity on every packet, and also on the
        // session a request targets when that request arrives through another handler's socket.
        lastActivity = connectTime = System.currentTimeMillis();
        // The thread starts last, after every field that run reads has been assigned, because run
        // begins reading from the socket at once on the new thread.
        new Thread(this).start();
    }

    /**
     *  This is the main method of this Handler. It executes the client requests
     *  received by the current connection. It gets the requests and ID's, reads
     *  the necessary parameters, executes the request (some
     *  requests start a session), and sends the response back to the client.
     */
    public void run()
    {

        try
        {
            // The loop ends only when finished is set, either by close2 or after a 101 request;
            // network failures leave it through the outer catch instead.
            while (!finished)
            {
                clientPacketFinal = true;
                // readPacket blocks until one whole packet is in the buffer. An end of stream
                // throws IOException, which the outer catch treats as the client going away.
                readPacket();
                lastActivity = System.currentTimeMillis();
                
                // Each request opens with the session id, then the object id, then the request
                // code, read in that order from the first packet. Example: 0 as session id starts
                // a new session, while an existing session id plus an objs key addresses one
                // object.
                int aid = readInt();
                int ssid = readInt();
                // readShort sign-extends, so the special code -1 arrives as the two bytes FF FF.
                int pktInf = readShort();

                // Session id 0 means the client has no session yet. This branch reads the connect
                // fields, opens a pooled connection owned by this handler and replies with the new
                // id instead of dispatching a command.
                if (aid == 0)
                {

                    // currentSession must point here before the first readString, because
                    // readString unmasks characters with currentSession.key.
                    currentSession = this;
                    
                    final Properties prop = new Properties();
                    // The masking key for every later string of this session, in both directions;
                    // it precedes the properties, which are themselves masked with it.
                    this.key = readInt();
                    // Property count, followed by that many name and value string pairs.
                    int i = readInt();
                    for (int a = 0; a < i; a++)
                    {
                        prop.put(readString(), readString());
                    }

                    // jj_url is required: a missing entry makes get return null and trim throw
                    // NullPointerException, which the outer catch reports before closing.
                    final String alias = ((String) prop.get("jj_url")).trim();

                    // In the connect request the code slot is a flag. -1 says a second packet
                    // carrying the client name follows; any other value means the socket's host
                    // name is used instead.
                    if (pktInf == -1)
                    { // The client name follows in its own packet, unmasked.
                        readPacket();
                        // The session key is swapped out only for this one read and restored right
                        // after, so the name is read in the unmasked form the inline comment
                        // describes while every later string still uses the session key.
                        int savedKey = this.key;
                        this.key = 0;
                        this.clientName = readString();
                        this.key = savedKey;
                    }
                    else
                    {
                        // InetAddress.getHostName may perform a reverse name lookup; when none is
                        // found it returns the textual address.
                        this.clientName = socket.getInetAddress().getHostName();
                    }

                    if (server.logStream != null)
                    {
                        server.log("New connection to " + clientName
                                + ". ConID " + this.hashCode());
                    }

                    // The reply is prepared only now, after every connect field has been read,
                    // because beginResponse moves pos inside the same buffer those fields were
                    // read from.
                    beginResponse();
                    // The session is counted as active before the connect attempt. The failure
                    // path below calls close2, which counts it down again, so the total stays
                    // balanced either way.
                    JJServer.updateActiveCount(true);

                    try
                    {
                        // A jj_url that does not start with jdbc: is taken as a user data source
                        // alias whose stored properties supply the driver, the URL and the
                        // connection settings. Example: an alias is looked up with getUDS, while a
                        // jdbc: URL goes straight to the pool with the client's own properties.
                        if (!alias.startsWith("jdbc:"))
                        { // The use of a user data source was requested
                            // instead of a JDBC URL.

                            Properties x = server.getUDS(alias);
                            if (x == null)
                            {
                                // IM002 is the SQLSTATE the client receives together with this
                                // message.
                                throw new SQLException(
                                        "[JJServer] User data source '" + alias
                                                + "' not found.", "IM002");
                            }

                            // The driver and URL come from the data source entry, and that entry's
                            // properties, not the client's, are passed as connection settings
                            // along with the alias.
                            this.con = server.pool.connect(x
                                    .getProperty("driver"), x
                                    .getProperty("url"), x, alias);
                        }
                        else
                        {
                            // With a plain URL, the client's own properties go to the pool and
                            // neither a driver class nor an alias is given.
                            this.con = server.pool.connect(null, alias, prop,
                                    null);
                        }

                        // Set only after a successful connect.
                        this.dataSourceName = alias.toLowerCase();
                    }
                    catch (SQLException e)
                    { // The connection could not be instantiated.
                        // Byte 2 of the reply is the error flag; 1 makes the reply carry a message
                        // and an SQLSTATE instead of a session id.
                        buffer[ 2 ] = 1;
                        writeString(e.getMessage());
                        writeString(e.getSQLState());
                        flushBuffer();
                        // close2 closes the socket, tries to close the still-null con with the
                        // failure swallowed, and reverses the active count; the return then ends
                        // this thread.
                        close2();
                        return;
                    }

                    // The session id is this handler's hashCode. The Connection is stored under
                    // the same key, so requests on the connection send that value both as session
                    // id and as object id.
                    final int connectionId = this.hashCode();
                    objs.put(connectionId, con);

                    // The new session id is the only payload of a successful connect reply.
                    writeInt(connectionId);
                    
                    flushBuffer();
                    // Registration comes after the reply has been flushed. From here on, any
                    // handler can route requests carrying this id to this session.
                    JJServer.clients.put(connectionId, this);
                    // statementSql exists only if logging is on at connect time, and every later
                    // use checks it for null before touching it.
                    if (server.getLogStream() != null)
                    {
                        statementSql = new Hashtable();
                    }
                    // continue skips the 101 close check below, which only applies to requests on
                    // a session that is already open.
                    continue;
                }

                try
                {
                    // Requests may reach a session through another client's socket. The session id
                    // is then looked up in JJServer.clients and that handler's objects, key and
                    // counters are used, while the reply still leaves on this socket.
                    if (aid != this.hashCode())
                    { // The session accessed this time is not of
                        // this handler. Let's find the current client.
                        ConnectionHandler client = (ConnectionHandler) JJServer.clients
                                .get(aid);

                        if (client == null)
                        {
                            // A RuntimeException is not caught by the SQLException handler below;
                            // it reaches the outer catch, which sends a 08S01 error and closes.
                            throw new RuntimeException(
                                    "[JJServer] Session ID " + aid
                                            + " not available.");
                        }

                        if (server.logStream != null)
                        {
                            server.log("Request from ConID " + aid);
                        }

                        currentSession = client;
                        // Keeps the target session's activity time current even though its own
                        // socket saw no packet.
                        currentSession.lastActivity = lastActivity;
                    }
                    else
                    {
                        currentSession = this; // Let's use our client
                    }

                    // Code -1 on an open session touches no object and receives an empty success
                    // reply.
                    if (pktInf == -1)
                    {
                        beginResponse();
                    }
                    else
                    {
                        // The object id is the hashCode under which the object was stored when it
                        // was first handed to the client.
                        Object obj = currentSession.objs.get(ssid);
                        if (obj == null)
                        {
                            throw new SQLException(
                                    "[JJServer] Required object closed.",
                                    "IM007");
                        }

                        // executeCommand reads the remaining arguments, performs the JDBC call and
                        // leaves the reply in the buffer; a long reply may already have been
                        // partly flushed as continued packets.
                        executeCommand(obj, pktInf);
                    }
                    // beginResponse only moves pos, so byte 2 still holds a byte of the request
                    // packet that was read into the same array. The success flag therefore has to
                    // be written explicitly before flushing.
                    buffer[ 2 ] = 0;
                    flushBuffer();

                    // Cleared only after a successful reply; after an SQLException it still names
                    // the failing command.
                    currentSession.currentCommand = null;
                }
                catch (SQLException e)
                {
                    // SQL failures are reported to the client and the loop goes on, so the session
                    // stays open for further requests.
                    server.logError(e);
                    // beginResponse discards whatever part of the reply is still unsent in the
                    // buffer, so the error reply starts from a clean header.
                    beginResponse();
                    // Set after beginResponse, since byte 2 still holds request data or an earlier
                    // flag.
                    buffer[ 2 ] = 1;
                    writeString(e.getMessage());
                    writeString(e.getSQLState());
                    flushBuffer();
                }

                // Code 101 has already closed the Connection in executeCommand. Here the session's
                // objects are released and this socket is closed, whether or not that close
                // succeeded and even when the session belongs to another handler.
                if (pktInf == 101)
                { // The connection was closed. Nothing left to do here.
                    this.currentSession.close2();
                    closeSocket();
                    finished = true;
                }
            }

        }
        catch (Throwable e)
        {

            // An IOException other than InterruptedIOException means the peer or the network went
            // away. Only the socket is closed; the session stays registered in JJServer.clients
            // with its objects and connection.
            if (e instanceof IOException
                    && !(e instanceof InterruptedIOException))
            {
                // The connection was closed by the network or by the client
                closeSocket();
                return;
            }

            // An internal error has generated this exception. Let's try to 
            // notify the client.
            try
            {
                // Other failures, for example a ClassCastException when a request code is sent for
                // an object of the wrong kind, get a best-effort error reply with SQLSTATE 08S01
                // before the session is torn down.
                beginResponse();
                buffer[ 2 ] = 1;
                writeString("[JJServer] An error has occured:\n"
                        + server.stackTraceToString(e)
                        + ".\nConnection to "
                        + clientName + " will be closed.");
                writeString("08S01");
                flushBuffer();
            }
            catch (Exception e2)
            {
            }

            // Logged even when the error reply could not be sent.
            server.logError(e);
            
            // Closes the session that was being served when the failure happened, which may belong
            // to another handler. currentSession is still null only when the failure came before
            // any request had set it.
            if (this.currentSession != null)
            {
                this.currentSession.close2();
            }
            else
            {
                close2();
            }
            closeSocket();
        }
    }

    /**
     * Closes the session stored in this handler with the client, together with
     * its socket, its SQL objects and its connection.
     */
    void close2()
    {
        // finished doubles as the closed marker, so a second call, such as from the 101 path
        // followed by the outer catch, returns at once.
        if (finished)
        {
            return;
        }

        // The socket is closed first. A thread blocked in readPacket on this socket then gets an
        // IOException and leaves run through the network-close path.
        closeSocket();

        try
        {

            // Only Statements and ResultSets are closed here. Other entries, such as
            // DatabaseMetaData, ResultSetMetaData, Blobs and Clobs, are simply dropped when objs
            // is cleared below.
            for (Enumeration e = objs.elements(); e.hasMoreElements();)
            { // When the client is disconnected, all its objects must be disposed.
                Object o = e.nextElement();
                // Two separate checks, each with its own catch, so a failing close does not stop
                // the loop from reaching the remaining objects.
                if (o instanceof Statement)
                {
                    try
                    {((Statement) o).close(); }
                    catch (Exception ex){}
                }
                if (o instanceof ResultSet)
                {
                    try
                    {((ResultSet) o).close(); }
                    catch (Exception ex){}
                }
            }
        }
        catch (Exception e)
        {}

        // con is still null when the connect itself failed; the resulting exception is swallowed
        // like any other close failure.
        try
        {con.close(); }
        catch (Exception e)
        {}

        // Unregistered so that no handler can route further requests to this session id.
        JJServer.clients.remove(this.hashCode());
        // The object table is released together with the session.
        objs = null;
        // Balances the increment made when the session was opened.
        JJServer.updateActiveCount(false);
        finished = true;
        if (server.logStream != null)
        {
            server.log("Connection to " + clientName + " closed. ConID "
                    + this.hashCode());
        }
    }

    /**
     * Closes this connection socket used for this client.
     */
    private void closeSocket()
    {
        // Each stream and the socket are closed in separate try blocks so that one failure does
        // not leave the others open. The fields are nulled afterwards, and the null checks make a
        // repeated call harmless.
        try
        {
            if (in != null)
            {
                in.close();
            }
        }
        catch (Exception e)
        {}

        try
        {
            if (out != null)
            {
                out.close();
            }
        }
        catch (Exception e)
        {}

        try
        {
            if (socket != null)
            {
                socket.close();
            }
        }
        catch (Exception e)
        {}
        in = null;
        out = null;
        socket = null;
    }

    /**
     * Sends the buffer to the client. The length header gets the bit 0x8000
     * if more packets of the same response follow.
     */
    void flushBuffer() throws IOException
    {
        // pos counts every byte written so far, including the three header bytes, so the length
        // sent covers the header too. Example: a reply holding one int has length 7.
        int pktLen = this.pos;
        pos = 0;
        // pos is 0 here, so writeShort fills bytes 0-1 without triggering its own overflow flush.
        // Bit 0x8000 is added when a writer ran out of room and more packets follow: 2046 bytes
        // sent as continued give the header 0x87FE.
        writeShort(finalPacket ? pktLen : pktLen | 0x8000);

        // Only the used part of the buffer is sent.
        out.write(buffer, 0, pktLen);

        out.flush();
        // The next packet starts with a fresh three-byte header and finalPacket set to true again,
        // so only packets cut off by an overflowing writer carry the continuation bit.
        beginResponse();
        // A continuation packet carries error flag 0. Byte 2 is cleared because it still holds
        // data from the packet just sent.
        buffer[ 2 ] = 0;
    }

    /**
     * Initialize the buffer for a new response.
     */
    private void beginResponse()
    {
        pos = 3; // 0,1 -> packet length, 2 -> error flag
        // A reply counts as final unless some writer has to flush it partway through.
        finalPacket = true;
    }

    /**
     *  Reads the next packet from the client into the buffer.
     *  <BR>This is the only method that gets bytes from the client. All other methods <B>read from the buffer, not directly from the client!</B>
     */
    void readPacket() throws IOException
    {

        // Exactly two header bytes are read, looping because one socket read may return fewer than
        // requested.
        int len = 0;

        // pos and max are set up so readShort can read the header from the first two bytes of the
        // buffer.
        pos = 0;

        while (len != 2)
        {
            int s = in.read(buffer, len, 2 - len);
            if (s == -1)
            {
                throw new IOException(
                        "[JJDriver] Connection closed by client.");
            }
            len += s;
        }

        // With max at 2, readShort reads the header from buffer[0..1] without calling readPacket
        // again.
        max = 2;
        int header = readShort();
        // Bit 0x8000 flags a packet continued by the next one.
        clientPacketFinal = (header & 0x8000) == 0;
        // The low 14 bits give the packet length including its two header bytes. Example: header
        // bytes 00 84 read as 0x8400, a continued packet of 1024 bytes, so max becomes 1022
        // payload bytes.
        max = (header & 0x3FFF) - 2;

        // The payload overwrites the header at the start of the buffer. Afterwards index 0 is the
        // first payload byte and max marks its end.
        pos = 0;
        int offset = 0;
        while (offset != max)
        {
            // Loops until the whole payload has arrived, because a read may return fewer bytes
            // than asked.
            int s = in.read(buffer, offset, max - offset);
            if (s == -1)
            {
                throw new IOException("Connection closed by client");
            }
            offset += s;
        }
    }

    /**
     * Reads 4 bytes from the buffer and returns the numeric representation.
     *
     * @return The Integer represented by the 4 bytes: 0x12345678 is read as 0x78 0x56 0x34 0x12
     */
    int readInt() throws IOException
    {
        // A value never spans packets. If fewer than 4 bytes remain, the rest of this packet is
        // dropped and the value is read from the start of the next one, so senders must flush
        // before a value that does not fit, as writeInt does.
        if (max < pos + 4)
        {
            readPacket();
        }

        // Little-endian. The top byte is not masked, so its sign fills bit 31: FF FF FF FF gives
        // 255 + 65280 + 16711680 - 16777216 = -1, the null marker used by many fields.
        return (buffer[ pos++ ] & 0xff) +
                ((buffer[ pos++ ] & 0xff) << 8) +
                ((buffer[ pos++ ] & 0xff) << 16) +
                (buffer[ pos++ ] << 24);
    }
    
    boolean readBoolean() throws IOException
    {
        // Only byte value 1 reads as true; every other byte value reads as false.
        return readByte() == 1;
    }


    /**
     * Reads 8 bytes from the buffer and returns the numeric
     *
     * @return The Long interger.
     */
    long readLong() throws IOException
    {
        // Same packet rule as readInt: all 8 bytes must lie in one packet.
        if (max < pos + 8)
        {
            readPacket();
        }

        // Little-endian with the top byte sign-carrying, like readInt; only the lower seven bytes
        // are masked to 0xFF.
        return (buffer[ pos++ ] & 0xffL) +
                ((buffer[ pos++ ] & 0xffL) << 8L) +
                ((buffer[ pos++ ] & 0xffL) << 16L) +
                ((buffer[ pos++ ] & 0xffL) << 24L) +
                ((buffer[ pos++ ] & 0xffL) << 32L) +
                ((buffer[ pos++ ] & 0xffL) << 40L) +
                ((buffer[ pos++ ] & 0xffL) << 48L) +
                (((long) buffer[ pos++ ]) << 56L);
    }

    /**
     * Reads 8 bytes from the buffer and converts to double.
     *
     * @return The double data.
     */
    double readDouble() throws IOException
    {
        // Rebuilds the double from its IEEE 754 bit pattern, the inverse of writeDouble.
        return Double.longBitsToDouble(readLong());
    }

    /**
     * Reads a length-prefixed string whose characters are masked with the session key.
     *
     * @return The String readed, or null.
     */
    String readString() throws IOException
    {

        int size = readInt();
        // -1 encodes null, which stays distinct from size 0; size 0 yields the empty string.
        if (size == -1)
        {
            return null;
        }
        // Capacity starts at no more than 2048 chars and grows only as characters actually arrive,
        // so a large declared size is not allocated up front. Example: size 5000 allocates 2048,
        // then 4096, then 5000.
        char[] b = new char[ Math.min(size, BUFFER_SIZE) ];
        for (int y = 0; y < size; y++)
        {
            // The check runs once per character, so a string may span packets, but a single
            // two-byte character is never split between them.
            if (max < pos + 2)
            {
                readPacket();
            }

            if (y == b.length)
            {
                b = Arrays.copyOf(b, grownLength(b.length, size));
            }

            // Two bytes are combined little-endian, then XORed with the key of the session being
            // served; + binds tighter than ^, so the key applies to the whole 16-bit value.
            // Example: bytes 61 00 with key 0x0005 give 0x64, which is 'd'.
            b[ y ] = (char) (
                    (buffer[ pos++ ] & 0xFF) + (buffer[ pos++ ] << 8)
                    ^ currentSession.key);
        }
        return new String(b);
    }

    /**
     * Returns the next capacity of an array that is filled while its data arrives.
     */
    private static int grownLength(int current, int total)
    {
        // Doubling is done in long arithmetic so that a current length above 2^30 cannot overflow
        // an int, and the result never exceeds total. Example: 2048 of 5000 gives 4096, then 4096
        // of 5000 gives 5000.
        return (int) Math.min((long) total, 2L * current);
    }

    /**
     * Writes an integer to the buffer.
     *
     * @param val The Integer to be written to buffer and sent. 0x12345678 will be sent as 0x78 0x56 0x34 0x12
     */
    void writeInt(int val) throws IOException
    {
        // If 4 more bytes do not fit in the 2048-byte buffer, the packet so far is sent as
        // continued and the value goes into the next packet, keeping the rule that readers never
        // find a value split across packets.
        if (BUFFER_SIZE < pos + 4)
        {
            finalPacket = false;
            flushBuffer();
        }

        buffer[ pos++ ] = (byte) val;
        buffer[ pos++ ] = (byte) (val >> 8);
        buffer[ pos++ ] = (byte) (val >> 16);
        buffer[ pos++ ] = (byte) (val >> 24);
    }

    
    /**
     * Writes the low 2 bytes of an integer to the buffer.
     *
     * @param val The value to be written to buffer and sent. 0x1234 will be sent as 0x34 0x12
     */
    void writeShort(int val) throws IOException
    {
        // Same room check as writeInt, for two bytes.
        if (BUFFER_SIZE < pos + 2)
        {
            finalPacket = false;
            flushBuffer();
        }

        buffer[ pos++ ] = (byte) val;
        buffer[ pos++ ] = (byte) (val >> 8);
    }

    /**
     * Reads a signed 2-byte value.
     */
    int readShort() throws IOException
    {
        if (max < pos + 2)
        {
            readPacket();
        }

        // The cast to short sign-extends the 16-bit value: bytes FF FF give -1 and bytes 00 84
        // give -31744.
        return (short) ((buffer[ pos++ ] & 0xff) +
                (buffer[ pos++ ] << 8));
    }

    void writeDouble(double val) throws IOException
    {
        // Sent as the raw IEEE 754 bits in a little-endian long; -0.0 and infinities keep their
        // exact values, while any NaN is sent in its canonical form.
        writeLong(Double.doubleToLongBits(val));
    }

    void writeFloat(float val) throws IOException
    {

        // Same bit-pattern transfer as writeDouble, using 4 bytes.
        writeInt(Float.floatToIntBits(val));

    }



    float readFloat() throws IOException
    {

        return Float.intBitsToFloat(readInt());
    }
    
    void writeBoolean(boolean val) throws IOException
    {

        // One byte, 1 or 0, matching readBoolean.
        if (BUFFER_SIZE < pos + 1)
        {
            finalPacket = false;
            flushBuffer();
        }

        this.buffer[ pos++ ] = (val ? (byte) 1 : (byte) 0);
    }

    void writeByte(byte val) throws IOException
    {

        // The room check keeps the byte inside the 2048-byte buffer, starting a continued packet
        // when it is full.
        if (BUFFER_SIZE < pos + 1)
        {
            finalPacket = false;
            flushBuffer();
        }

        this.buffer[ pos++ ] = val;
    }
    
    byte readByte() throws IOException
    {
    	// Refills from the next packet once the current payload is used up.
    	if (max < pos + 1)
        {
            readPacket();
        }

        return this.buffer[ pos++ ];
    }

    /**
     * Writes a length-prefixed byte array, spread over several packets if needed.
     */
    void writeBytes(byte[] data) throws IOException
    {
        // Length -1 stands for null, so a null array and an empty array remain distinguishable.
        if (data == null)
        {
            writeInt(-1);
            return;
        }

        int n = data.length;
        // Writes the number of sent bytes so that the client
        // can know how many bytes will be received
        writeInt( n );
        int p = 0;
        // This local max shadows the field of the same name: it is the free space left in the
        // outgoing packet, not the incoming payload limit.
        int max = BUFFER_SIZE - pos;

        // Example: with pos at 7 after the length and 5000 bytes to send, chunks of 2041 and 2045
        // each fill a packet that is sent as continued, and the last 914 bytes stay for the
        // caller's final flush.
        while (p < n)
        {
            if (max > n - p)
            {
                max = n - p;
            }

            System.arraycopy(data, p, this.buffer, pos, max);
            p += max;
            pos += max;
            // An exactly full buffer is flushed at once, so if data ends on the boundary and
            // nothing else is written, the final packet holds only its header.
            if (pos >= BUFFER_SIZE)
            {
                finalPacket = false;
                flushBuffer();
                max = BUFFER_SIZE - pos;
            }
        }
    }

    /**
     * Reads a length-prefixed byte array, which may span several packets.
     *
     * @return The bytes read, or null.
     * @exception IOException
     *                If an input/output exception occurs.
     */
    byte[] readBytes() throws IOException
    {
        int n = readInt();
        if (n == -1)
        {
            return null;
        }
        // Starts with at most 2048 bytes of capacity and grows while data arrives, in the same way
        // as readString.
        byte[] array = new byte[ Math.min(n, BUFFER_SIZE) ];
        int sent = 0;

        while (sent < n)
        {
            // Unlike readInt, bytes are taken from whatever remains in the current packet, so an
            // array can begin in one packet and end in another. An exhausted packet triggers
            // readPacket, and the loop then tries again.
            int chunk = max - pos;
            if (chunk <= 0)
            {
                readPacket();
                continue;
            }
            if (sent == array.length)
            {
                array = Arrays.copyOf(array, grownLength(array.length, n));
            }
            // The chunk is limited to the free capacity so the copy never overruns the array; the
            // array grows on the next pass when it is full.
            if (chunk > array.length - sent)
            {
                chunk = array.length - sent;
            }
            System.arraycopy(this.buffer, pos, array, sent, chunk);
            sent += chunk;
            pos += chunk;
        }
        return array;
    }

    void writeBigDecimal(BigDecimal val) throws IOException
    {
        // The value travels as a double plus its scale, so digits beyond a double's precision are
        // not carried. Example: 12.345 is sent as the double 12.345 and the int 3.
        writeDouble(val.doubleValue());
        writeInt(val.scale());
    }

    void writeLong(long val) throws IOException
    {

        // Same room rule as writeInt: all 8 bytes go into one packet.
        if (BUFFER_SIZE < pos + 8)
        {
            finalPacket = false;
            flushBuffer();
        }

        buffer[ pos++ ] = (byte) val;
        buffer[ pos++ ] = (byte) (val >> 8);
        buffer[ pos++ ] = (byte) (val >> 16);
        buffer[ pos++ ] = (byte) (val >> 24);
        buffer[ pos++ ] = (byte) (val >> 32);
        buffer[ pos++ ] = (byte) (val >> 40);
        buffer[ pos++ ] = (byte) (val >> 48);
        buffer[ pos++ ] = (byte) (val >> 56);
    }

    /**
     * Writes a length-prefixed string whose characters are masked with the session key.
     *
     * @param val
     *            The String to be sent.
     */
    void writeString(String val) throws IOException
    {
        // null is sent as length -1, matching readString.
        if (val == null)
        {
            writeInt(-1);
            return;
        }
        

        // The length counts UTF-16 chars, and each one costs two masked bytes, so a 3-char string
        // takes 4 + 6 bytes.
        int size = val.length();
        writeInt(size);
        for (int i = 0; i < size;)
        {
            // Room is checked per character, so a string may continue in the next packet but a
            // single char is never split.
            if (BUFFER_SIZE < pos + 2)
            {
                finalPacket = false;
                flushBuffer();
            }

            // Masked with currentSession.key, the key of the session being served, which for a
            // routed request is another handler's key, not this handler's own.
            int k = ((int) val.charAt(i++)) ^ currentSession.key;

            buffer[ pos++ ] = (byte) k;
            buffer[ pos++ ] = (byte) (k >> 8);
        }
    }

    /**
     * Reads a count, -1 meaning null, followed by that many ints; capacity grows with the data as
     * in readString.
     */
    int[]readIntArray() throws IOException
    {

    	int n = readInt();
        if (n == -1)
        {
            return null;
        }
        // An element count of 0 yields an empty array.
        int[]array = new int[ Math.min(n, BUFFER_SIZE) ];

        for (int i = 0; i < n; i++)
        {
            if (i == array.length)
            {
                array = Arrays.copyOf(array, grownLength(array.length, n));
            }
            array[ i ] = readInt();
        }
        return array;
    }

    /**
     * Writes ints[o] through ints[i - 1], preceded by the count i - o. Example: o 0 and i 2 send
     * 2, ints[0], ints[1]. A null array sends -1 alone.
     */
    void writeIntArray(int[] ints, int o, int i) throws IOException
    {
        if (ints == null)
        {
            writeInt(-1);
            return;
        }

        writeInt( i-o );

        for (int n = o; n < i; n++)
        {
            writeInt(ints[ n ]);
        }
    }
    
    /**
     * Reads a count, -1 meaning null, followed by that many strings; each element may itself be
     * null.
     */
    String[]readStringArray() throws IOException
    {
    	int n = readInt();
        if (n == -1)
        {
            return null;
        }
        
        // Capacity grows with the data, as in readString.
        String[]array = new String[ Math.min(n, BUFFER_SIZE) ];
        for (int i = 0; i < n; i++)
        {
            if (i == array.length)
            {
                array = Arrays.copyOf(array, grownLength(array.length, n));
            }
            array[ i ] = readString();
        }
        return array;
    }

    /**
     * Executes a request received by the client on one of the session's objects.
     * 
     * @param obj
     *           The object the request is addressed to.
     * @param req 
     *           The request code.
     * @exception IOException
     *               If an input/output exception occurs.
     * @exception Throwable
     *               If an unexpected exception occurs.
     */
    private void executeCommand(final Object obj, final int req)
            throws Throwable
    {

        CallableStatement callableStat;
        PreparedStatement preparedStat;
        Statement stat;
        int stmtId;
        Object command = null;

        // Each case reads its remaining arguments before calling beginResponse, because reading
        // and writing share buffer and pos. Arguments are consumed in the left-to-right order in
        // which Java evaluates call arguments. obj is cast to the type the code expects, and a
        // mismatch throws ClassCastException, which run's outer catch reports before closing the
        // session.
        switch (req)
        {

        // ----------------------------------------- Connection methods
        case 101:
        {
            ((Connection) obj).close();
            // The reply is empty; run then sees code 101 and releases the session.
            beginResponse();
            break;
        }

        case 102:
        {
            ((Connection) obj).commit();
            beginResponse();
            break;
        }

        case 103:{
            // The two ints are the result set type and then the concurrency, in wire order.
            stat = ((Connection) obj).createStatement(readInt(), readInt());
            // The new statement's hashCode becomes its object id for later requests; the same
            // pattern is used for every object handed to the client.
            int k = stat.hashCode();
            currentSession.objs.put(k, stat);
            beginResponse();
            writeInt(k);
            // The per-session counters track open objects by kind and are lowered again when the
            // object is closed through code 404.
            currentSession.statementCount++;
            break;
        }

        case 104:
        {
            stat = ((Connection) obj).createStatement();
            final int k = stat.hashCode();
            currentSession.objs.put(k, stat);
            beginResponse();
            writeInt(k);
            currentSession.statementCount++;
            break;
        }

        case 106:
        {
            beginResponse();
            writeString(((Connection) obj).getCatalog());
            break;
        }

        case 107:
        {
            // Stored in objs so that codes 200-348 can address it by the id returned here.
            final DatabaseMetaData metaData = ((Connection) obj).getMetaData();
            final int k = metaData.hashCode();
            currentSession.objs.put(k, metaData);
            beginResponse();
            writeInt(k);
            break;
        }

        case 108:
        {
            beginResponse();
            writeInt(((Connection) obj).getTransactionIsolation());
            break;
        }

        case 111:
        {
            beginResponse();
            writeBoolean(((Connection) obj).isClosed());
            break;
        }
        
        case 113 :{
        	String sql = readString();
            beginResponse();
            writeString(((Connection) obj).nativeSQL(sql));
        	break;
        }
        case 114:
        {

            // In command-only mode, raw SQL from the client is refused by this and the other
            // raw-SQL codes; named commands through 124-127 and 430-432 are still accepted.
            if (server.getOnlyCommandMode())
            {
                throw new SQLException("[JJServer] The server accepts only commands.", "S1000");
            }

            // The SQL is read first, then the result set type and concurrency ints inside the
            // prepareCall argument list.
            String sql2 = readString();
            callableStat = ((Connection) obj).prepareCall(sql2,
                    readInt(), readInt());
            int k = callableStat.hashCode();
            currentSession.objs.put(k, callableStat);
            beginResponse();
            writeInt(k);

            // With logging on, each statement's SQL is kept in statementSql until code 404 removes
            // it.
            if (currentSession.statementSql != null)
            {
                currentSession.statementSql.put(callableStat, sql2);
            }
            // Counted as callable; code 404 lowers the same counter.
            currentSession.callableCount++;
            break;
        }

        case 115:
        {
            if (server.getOnlyCommandMode())
            {
                throw new SQLException("[JJServer] The server accepts only commands.", "S1000");
            }

            String sql2 = readString();
            callableStat = ((Connection) obj).prepareCall(sql2);
            final int k = callableStat.hashCode();
            currentSession.objs.put(k, callableStat);
            beginResponse();
            writeInt(k);

            if (currentSession.statementSql != null)
            {
                currentSession.statementSql.put(callableStat, sql2);
            }
            currentSession.callableCount++;
            break;
        }
        case 116 :{
        	if (server.getOnlyCommandMode())
            {
                throw new SQLException("[JJServer] The server accepts only commands.", "S1000");
            }
        	String sql = readString();
        	// One string argument, the SQL to prepare.
        	preparedStat = ((Connection) obj).prepareStatement( sql);
            int k = preparedStat.hashCode();
            currentSession.objs.put(k, preparedStat);
            beginResponse();
            writeInt(k);
            if(currentSession.statementSql != null) {
            	currentSession.statementSql.put(preparedStat, sql);
            }                    
            currentSession.preparedCount++;
            break;
        	
        }
        
        case 117:
        {
        	if (server.getOnlyCommandMode())
            {
                throw new SQLException("[JJServer] The server accepts only commands.", "S1000");
            }

        	String sql = readString();
            // The SQL is read first, then the result set type and concurrency.
            preparedStat = ((Connection) obj).prepareStatement(sql, readInt(), readInt());
            int k = preparedStat.hashCode();
            currentSession.objs.put(k, preparedStat);
            beginResponse();
            writeInt(k);
            if(currentSession.statementSql != null) {
            	currentSession.statementSql.put(preparedStat, sql);
            }                    
            currentSession.preparedCount++;
            break;
        }

        case 118:
        {
            ((Connection) obj).rollback();
            beginResponse();
            break;
        }

        case 119:
        {
            ((Connection) obj).setAutoCommit(readBoolean());
            beginResponse();
            break;
        }
        case 120 :{
        	String sql = readString();
            ((Connection) obj).setCatalog(sql);
            beginResponse();
            break;
        	
        }
        case 121 : {
            ((Connection) obj).setReadOnly(readBoolean());
            beginResponse();
            break;
        	
        }
        case 122 :{
        	((Connection) obj).setTransactionIsolation(readInt());
            beginResponse();
            break;
        }
        case 124:
        {
            // A named command comes from the server's registry. A String is SQL text prepared by
            // the driver; anything else is used as a JavaCommandFactory that builds the statement
            // itself. Both branches read the same two ints.
            String commandName = readString();

            command = server.getCommand(commandName);
            if (command == null)
            {
                // Unknown command names fail with SQLSTATE S1000, and the session stays open.
                throw new SQLException("[JJServer] Command '" + commandName + "' not found.",
                        "S1000");
            }

            if (command instanceof String)
            {
                callableStat = ((Connection) obj).prepareCall(
                        (String) command, readInt(), readInt());
                currentSession.callableCount++;
            }
            else
            {
                callableStat = ((JavaCommandFactory) command).prepareCallCommand(
                        (Connection) obj, readInt(), readInt());
                // Statements built by a factory are counted separately from driver statements.
                currentSession.javaCommandCount++;
            }

            if (server.logStream != null)
            {
                // The log shows the command's text, or the factory object, together with its name.
                server.log("prepareCall(" + command + ", int, int) command: " + commandName);
            }

            // currentCommand holds the command's name, not its text, until run clears it after a
            // successful reply.
            currentSession.currentCommand = commandName;
            final int h = callableStat.hashCode();
            currentSession.objs.put(h, callableStat);
            beginResponse();
            writeInt(h);

            if (currentSession.statementSql != null)
            {
                // The name, not the SQL, is recorded for this statement.
                currentSession.statementSql.put(callableStat, commandName);
            }
            break;
        }

        case 125:
        {
            String commandName = readString();
            command = server.getCommand(commandName);
            if (command == null)
            {
                throw new SQLException("[JJServer] Command '" + commandName + "' not found.",
                        "S1000");
            }

            if (command instanceof String)
            {
                // Same as 124 but without result set type and concurrency arguments.
                callableStat = ((Connection) obj).prepareCall((String) command);
                currentSession.callableCount++;
            }
            else
            {
                callableStat = ((JavaCommandFactory) command).prepareCallCommand(
                        (Connection) obj);
                currentSession.javaCommandCount++;
            }

            if (server.logStream != null)
            {
                server.log("prepareCall(" + command + ") command: " + commandName);
            }

            currentSession.currentCommand = commandName;
            final int k = callableStat.hashCode();
            currentSession.objs.put(k, callableStat);
            beginResponse();
            writeInt(k);

            if (currentSession.statementSql != null)
            {
                currentSession.statementSql.put(callableStat, commandName);
            }
            break;
        }

        case 126:
        {
            String commandName = readString();

            command = server.getCommand(commandName);
            if (command == null)
            {
                throw new SQLException("[JJServer] Command '" + commandName + "' not found.",
                        "S1000");
            }

            if (command instanceof String)
            {
                // Unlike 124 and 125, text commands for prepareStatement go through
                // server.parseParameters with their name before preparing, and the log line then
                // shows the parsed text.
                command = server.parseParameters(commandName, (String) command);
                preparedStat = ((Connection) obj).prepareStatement(
                        (String) command);
                currentSession.preparedCount++;
            }
            else
            {
                preparedStat = ((JavaCommandFactory) command).prepareCommand(
                        (Connection) obj);
                currentSession.javaCommandCount++;
            }

            if (server.logStream != null)
            {
                server.log("prepareStatement(" + command + ") command: " + commandName);
            }

            currentSession.currentCommand = commandName;
            final int k = preparedStat.hashCode();
            currentSession.objs.put(k, preparedStat);
            beginResponse();
            writeInt(k);

            if (currentSession.statementSql != null)
            {
                currentSession.statementSql.put(preparedStat, commandName);
            }
            break;
        }

        case 127:
        {
            String commandName = readString();
            command = server.getCommand(commandName);
            if (command == null)
            {
                throw new SQLException("[JJServer] Command '" + commandName + "' not found.",
                        "S1000");
            }

            if (command instanceof String)
            {
                // Parsed as in 126, then the result set type and concurrency are read for the
                // prepare call.
                command = server.parseParameters(commandName, (String) command);
                preparedStat = ((Connection) obj).prepareStatement(
                        (String) command, readInt(), readInt());
                currentSession.preparedCount++;
            }
            else
            {
                preparedStat = ((JavaCommandFactory) command).prepareCommand(
                        (Connection) obj, readInt(), readInt());
                currentSession.javaCommandCount++;
            }

            if (server.logStream != null)
            {
                server.log("prepareStatement(" + command + ", int, int)" + " command: " + commandName);
            }

            currentSession.currentCommand = commandName;
            final int k = preparedStat.hashCode();
            currentSession.objs.put(k, preparedStat);
            beginResponse();
            writeInt(k);

            if (currentSession.statementSql != null)
            {
                currentSession.statementSql.put(preparedStat, commandName);
            }
            break;
        }

        case 128:
        {
            beginResponse();
            // Returns the name recorded for the session being served; for a routed request that is
            // the owning handler's client name.
            writeString(currentSession.clientName);
            break;
        }


/*start - DatabaseMetaData ---------------------------------------*/
        case 200:
        {
            // Codes 200-348 map one-to-one onto DatabaseMetaData methods called on the object from
            // code 107; scalar answers are written straight into the reply.
            beginResponse();
            writeBoolean(((DatabaseMetaData) obj).allProceduresAreCallable () );
            break;
        }

        case 201:
        {
            beginResponse();
            writeBoolean(((DatabaseMetaData) obj).allTablesAreSelectable() );
            break;
        }

        case 202:
        {
            beginResponse();
            writeBoolean(((DatabaseMetaData) obj).dataDefinitionCausesTransactionCommit() );
            break;
        }

        case 203:
        {
            beginResponse();
            writeBoolean(((DatabaseMetaData) obj).dataDefinitionIgnoredInTransactions() );
            break;
        }

        case 204:
        {
            // The int argument is read before beginResponse, as in every case of this range that
            // takes one.
            final int x = readInt();
            beginResponse();
            writeBoolean(((DatabaseMetaData) obj).deletesAreDetected(x) );
            break;
        }

        case 205:
        {
            beginResponse();
            writeBoolean(((DatabaseMetaData) obj).doesMaxRowSizeIncludeBlobs() );
            break;
        }

        case 206:
        {
            // Arguments arrive as catalog, schema, table, scope and nullable. Result-set answers
            // register the ResultSet in objs and send only its id, or -1 when the driver returns
            // null; unlike writeResultSet, no column descriptions are sent and resultSetCount is
            // not raised.
            final ResultSet rs = ((DatabaseMetaData) obj).getBestRowIdentifier(
                    readString(), readString(), readString(), readInt(), readBoolean());
            beginResponse();
            if (rs == null)
            {
                writeInt(-1);
                break;
            }
            final int i = rs.hashCode();
            currentSession.objs.put(i, rs);
            writeInt(i);
            break;
        }

        case 207 :{
            beginResponse();
            writeString(((DatabaseMetaData) obj).getCatalogSeparator() );
            break;
        	
        }
        case 208 :{
            beginResponse();
            writeString(((DatabaseMetaData) obj).getCatalogTerm() );
        	break;
        }
        case 209 :{
            // No arguments; the catalogs result set is registered under its hashCode like any
            // other.
            ResultSet rs = ((DatabaseMetaData) obj).getCatalogs();
            beginResponse();
            if ( rs ==  null)
                 {
                 	writeInt(-1);
                 	break;
                 }
                 final int c = rs.hashCode();
                 currentSession.objs.put(c, rs);
                 writeInt(c);
                 break;
        }
        
        case 210 :{
        	  ResultSet rs = ((DatabaseMetaData) obj).getColumnPrivileges(readString(), readString(), readString(), readString());
              beginResponse();
              if ( rs ==  null)
                   {
                   	writeInt(-1);
                   	break;
                   }
                   final int c = rs.hashCode();
                   currentSession.objs.put(c, rs);
                   writeInt(c);
                   break;
        }
        
        case 211 :{
      	  	// The four strings are catalog, schema pattern, table pattern and column pattern.
      	  	ResultSet rs = ((DatabaseMetaData) obj).getColumns(readString(), readString(), readString(), readString());
            beginResponse();
            if ( rs ==  null)
                 {
                 	writeInt(-1);
                 	break;
                 }
                 final int c = rs.hashCode();
                 currentSession.objs.put(c, rs);
                 writeInt(c);
                 break;
      }
      
      case 213:{
    	  	// Code 213 is handled exactly like 211, calling getColumns with the same four strings.
    	  	ResultSet rs = ((DatabaseMetaData) obj).getColumns(readString(), readString(), readString(), readString());
          beginResponse();
          if ( rs ==  null)
               {
               	writeInt(-1);
               	break;
               }
               final int c = rs.hashCode();
               currentSession.objs.put(c, rs);
               writeInt(c);
               break;
    }
      
      case 214 : {
    	  beginResponse();
          writeString(((DatabaseMetaData) obj).getDatabaseProductName() );
          break;
      }
      case 215 : {
    	  beginResponse();
          writeString(((DatabaseMetaData) obj).getDatabaseProductVersion() );
          break;
      }
      case 216 : {
    	  beginResponse();
          writeInt(((DatabaseMetaData) obj).getDefaultTransactionIsolation() );
          break;
      }
      case 217 : {
    	  beginResponse();
          writeInt(((DatabaseMetaData) obj).getDriverMajorVersion() );
          break;
      }
      case 218 : {
    	  beginResponse();
          writeInt(((DatabaseMetaData) obj).getDriverMinorVersion() );
          break;
      }
      case 219 : {
    	  beginResponse();
          writeString(((DatabaseMetaData) obj).getDriverName() );
          break;
      }
      case 220 : {
    	  beginResponse();
          writeString(((DatabaseMetaData) obj).getDriverVersion() );
          break;
      }
      
      case 221 : {
    	  // Catalog, schema and table name, in that order.
    	  ResultSet rs = ((DatabaseMetaData) obj).getExportedKeys( readString(),  readString(),  readString());
          beginResponse();
          if ( rs ==  null)
               {
               	writeInt(-1);
               	break;
               }
               final int c = rs.hashCode();
               currentSession.objs.put(c, rs);
               writeInt(c);
               break;
      }
     
      case 222 : {
    	  beginResponse();
          writeString(((DatabaseMetaData) obj).getExtraNameCharacters() );
          break;
      }
      
      case 223 : {
    	  beginResponse();
          writeString(((DatabaseMetaData) obj).getIdentifierQuoteString() );
          break;
      }
      
      
      case 224 : {
    	  ResultSet rs = ((DatabaseMetaData) obj).getImportedKeys(  readString(),  readString(),  readString());
          beginResponse();
          if ( rs ==  null)
               {
               	writeInt(-1);
               	break;
               }
               final int c = rs.hashCode();
               currentSession.objs.put(c, rs);
               writeInt(c);
               break;
      }
      
      case 225 :{
    	  // The two booleans are unique and then approximate, in getIndexInfo's order.
    	  ResultSet rs = ((DatabaseMetaData) obj).getIndexInfo( readString(), readString(), readString(), readBoolean(), readBoolean());
          beginResponse();
          if ( rs ==  null)
               {
               	writeInt(-1);
               	break;
               }
               final int c = rs.hashCode();
               currentSession.objs.put(c, rs);
               writeInt(c);
               break;
    	  
      }
      case 226 : {
    	  beginResponse();
          writeInt(((DatabaseMetaData) obj).getMaxBinaryLiteralLength() );
          break;
      }
      case 227 : {
    	  beginResponse();
          writeInt(((DatabaseMetaData) obj).getMaxCatalogNameLength() );
          break;
      }
      
      case 228 : {
    	  beginResponse();
          writeInt(((DatabaseMetaData) obj).getMaxCharLiteralLength() );
          break;
      }
      
      case 229 : {
    	  beginResponse();
          writeInt(((DatabaseMetaData) obj).getMaxColumnNameLength() );
          break;
      }
      
      case 230 : {
    	  beginResponse();
          writeInt(((DatabaseMetaData) obj).getMaxColumnsInGroupBy() );
          break;
      }
      
      case 231 : {
    	  beginResponse();
          writeInt(((DatabaseMetaData) obj).getMaxColumnsInIndex() );
          break;
      }
      
      case 232 : {
    	  beginResponse();
          writeInt(((DatabaseMetaData) obj).getMaxColumnsInOrderBy() );
          break;
      }
      
      case 233 : {
    	  beginResponse();
          writeInt(((DatabaseMetaData) obj).getMaxColumnsInSelect() );
          break;
      }
      
      case 234 : {
    	  beginResponse();
          writeInt(((DatabaseMetaData) obj).getMaxColumnsInTable() );
          break;
      }
      
      case 235 : {
    	  beginResponse();
          writeInt(((DatabaseMetaData) obj).getMaxConnections() );
          break;
      }
      
      case 236 : {
    	  beginResponse();
          writeInt(((DatabaseMetaData) obj).getMaxCursorNameLength() );
          break;
      }
      
      case 237 : {
    	  beginResponse();
          writeInt(((DatabaseMetaData) obj).getMaxIndexLength() );
          break;
      }
      
      case 238 : {
    	  beginResponse();
          writeInt(((DatabaseMetaData) obj).getMaxProcedureNameLength() );
          break;
      }
      
      case 239 : {
    	  beginResponse();
          writeInt(((DatabaseMetaData) obj).getMaxRowSize() );
          break;
      }
      
      case 240 : {
    	  beginResponse();
          writeInt(((DatabaseMetaData) obj).getMaxSchemaNameLength() );
          break;
      }
      case 241 : {
    	  beginResponse();
          writeInt(((DatabaseMetaData) obj).getMaxStatementLength() );
          break;
      }
      
      case 242 : {
    	  beginResponse();
          writeInt(((DatabaseMetaData) obj).getMaxStatements() );
          break;
      }
      
      case 243 : {
    	  beginResponse();
          writeInt(((DatabaseMetaData) obj).getMaxTableNameLength() );
          break;
      }
      
      case 244 : {
    	  beginResponse();
          writeInt(((DatabaseMetaData) obj).getMaxTablesInSelect() );
          break;
      }
      
      case 245 : {
    	  beginResponse();
          writeInt(((DatabaseMetaData) obj).getMaxUserNameLength() );
          break;
      }
      
      case 246 : {
    	  beginResponse();
          writeString(((DatabaseMetaData) obj).getNumericFunctions() );
          break;
      }
      
      
      case 247 : {
    	  ResultSet rs = ((DatabaseMetaData) obj).getPrimaryKeys( readString(),  readString(),  readString());
          beginResponse();
          if ( rs ==  null)
               {
               	writeInt(-1);
               	break;
               }
               final int c = rs.hashCode();
               currentSession.objs.put(c, rs);
               writeInt(c);
               break;
      }
      
      
      case 248 : {
    	  ResultSet rs = ((DatabaseMetaData) obj).getProcedureColumns( readString(), readString(), readString(), readString());
          beginResponse();
          if ( rs ==  null)
               {
               	writeInt(-1);
               	break;
               }
               final int c = rs.hashCode();
               currentSession.objs.put(c, rs);
               writeInt(c);
               break;
      }
      
      
      case 249 : {
    	  beginResponse();
          writeString(((DatabaseMetaData) obj).getProcedureTerm() );
          break;
      }
      
      case 250 : {
    	  ResultSet rs = ((DatabaseMetaData) obj).getProcedures( readString(), readString(), readString());
          beginResponse();
          if ( rs ==  null)
               {
               	writeInt(-1);
               	break;
               }
               final int c = rs.hashCode();
               currentSession.objs.put(c, rs);
               writeInt(c);
               break;
      }
      
      case 251 : {
    	  beginResponse();
          writeString(((DatabaseMetaData) obj).getSQLKeywords() );
          break;
      }
      
      case 252 : {
    	  beginResponse();
          writeString(((DatabaseMetaData) obj).getSchemaTerm() );
          break;
      }
      
      case 253 : {
    	  ResultSet rs = ((DatabaseMetaData) obj).getSchemas();
          beginResponse();
          if ( rs ==  null)
               {
               	writeInt(-1);
               	break;
               }
               final int c = rs.hashCode();
               currentSession.objs.put(c, rs);
               writeInt(c);
               break;
      }
      
      case 254 : {
    	  beginResponse();
          writeString(((DatabaseMetaData) obj).getSearchStringEscape() );
          break;
      }
	  case 255 : {
    	  beginResponse();
          writeString(((DatabaseMetaData) obj).getStringFunctions() );
          break;
      }
	  case 256 : {
    	  beginResponse();
          writeString(((DatabaseMetaData) obj).getSystemFunctions() );
          break;
      }
	  case 257 : {
    	  ResultSet rs = ((DatabaseMetaData) obj).getTablePrivileges( readString(), readString(), readString());
          beginResponse();
          if ( rs ==  null)
               {
               	writeInt(-1);
               	break;
               }
               final int c = rs.hashCode();
               currentSession.objs.put(c, rs);
               writeInt(c);
               break;
      }
	  
      case 258 : {
    	  ResultSet rs = ((DatabaseMetaData) obj).getTableTypes();
          beginResponse();
          if ( rs ==  null)
               {
               	writeInt(-1);
               	break;
               }
               final int c = rs.hashCode();
               currentSession.objs.put(c, rs);
               writeInt(c);
               break;
      }
      
      case 259 : {
    	  // The table types arrive as a string array, which is null when the client sends count
    	  // -1.
    	  ResultSet rs = ((DatabaseMetaData) obj).getTables( readString(),  readString(),  readString(), readStringArray());
          beginResponse();
          if ( rs ==  null)
               {
               	writeInt(-1);
               	break;
               }
               final int c = rs.hashCode();
               currentSession.objs.put(c, rs);
               writeInt(c);
               break;
      }
      
      case 260 : {
    	  beginResponse();
          writeString(((DatabaseMetaData) obj).getTimeDateFunctions() );
          break;
      }
      case 261 : {
    	  ResultSet rs = ((DatabaseMetaData) obj).getTypeInfo();
          beginResponse();
          if ( rs ==  null)
               {
               	writeInt(-1);
               	break;
               }
               final int c = rs.hashCode();
               currentSession.objs.put(c, rs);
               writeInt(c);
               break;
      }
      case 262 : {
    	  // The UDT types arrive as an int array, which is null when the client sends count -1.
    	  ResultSet rs = ((DatabaseMetaData) obj).getUDTs( readString(),  readString(),  readString(), readIntArray());
          beginResponse();
          if ( rs ==  null)
               {
               	writeInt(-1);
               	break;
               }
               final int c = rs.hashCode();
               currentSession.objs.put(c, rs);
               writeInt(c);
               break;
      }
      case 263 : {
    	  beginResponse();
          writeString(((DatabaseMetaData) obj).getURL() );
          break;
      }
      case 264 : {
    	  beginResponse();
          writeString(((DatabaseMetaData) obj).getUserName() );
          break;
      }
      
      case 265 : {
    	  ResultSet rs = ((DatabaseMetaData) obj).getVersionColumns( readString(), readString(), readString());
          beginResponse();
          if ( rs ==  null)
               {
               	writeInt(-1);
               	break;
               }
               final int c = rs.hashCode();
               currentSession.objs.put(c, rs);
               writeInt(c);
               break;
      }
      
      case 266 : {
    	  // The argument is read and the call made before beginResponse so the argument bytes are
    	  // consumed before the reply overwrites them.
    	  boolean result = ((DatabaseMetaData) obj).insertsAreDetected(readInt());
    	  beginResponse();
          writeBoolean(result);
          break;
      }
      
      case 267 : {
    	  beginResponse();
          writeBoolean(((DatabaseMetaData) obj).isCatalogAtStart() );
          break;
      }
      case 268 : {
    	  beginResponse();
          writeBoolean(((DatabaseMetaData) obj).isReadOnly() );
          break;
      }
      case 269 : {
    	  beginResponse();
          writeBoolean(((DatabaseMetaData) obj).nullPlusNonNullIsNull() );
          break;
      }
      case 270 : {
    	  beginResponse();
          writeBoolean(((DatabaseMetaData) obj).nullsAreSortedAtEnd() );
          break;
      }
      case 271 : {
    	  beginResponse();
          writeBoolean(((DatabaseMetaData) obj).nullsAreSortedAtStart() );
          break;
      }
      case 272 : {
    	  beginResponse();
          writeBoolean(((DatabaseMetaData) obj).nullsAreSortedHigh() );
          break;
      }
      case 273 : {
    	  beginResponse();
          writeBoolean(((DatabaseMetaData) obj).nullsAreSortedLow() );
          break;
      }
      case 274 : {
    	  boolean result = ((DatabaseMetaData) obj).othersDeletesAreVisible(readInt());
    	  beginResponse();
    	  writeBoolean(result);
    	  break;
      }
      
      case 275 : {
    	  boolean result = ((DatabaseMetaData) obj).othersInsertsAreVisible(readInt());
    	  beginResponse();
    	  writeBoolean(result);
    	  break;
      }
      
      case 276 : {
    	  boolean result = ((DatabaseMetaData) obj).othersUpdatesAreVisible(readInt());
    	  beginResponse();
    	  writeBoolean(result);
    	  break;
      }
      
      case 277 : {
    	  boolean result = ((DatabaseMetaData) obj).ownDeletesAreVisible(readInt());
    	  beginResponse();
    	  writeBoolean(result);
    	  break;
      }
      
      case 278 : {
    	  boolean result = ((DatabaseMetaData) obj).ownInsertsAreVisible(readInt());
    	  beginResponse();
    	  writeBoolean(result);
    	  break;
      }
      
      case 279 : {
    	  boolean result = ((DatabaseMetaData) obj).ownUpdatesAreVisible(readInt());
    	  beginResponse();
    	  writeBoolean(result);
    	  break;
      }
      
      case 280 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).storesLowerCaseIdentifiers() );
    	  break;
      }
      
      case 281 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).storesLowerCaseQuotedIdentifiers() );
    	  break;
      }
      
      case 282 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).storesMixedCaseIdentifiers() );
    	  break;
      }
      
      case 283 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).storesMixedCaseQuotedIdentifiers() );
    	  break;
      }
      
      case 284 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).storesUpperCaseIdentifiers() );
    	  break;
      }
      
      case 285 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).storesUpperCaseQuotedIdentifiers() );
    	  break;
      }
      
      case 286 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsANSI92EntryLevelSQL() );
    	  break;
      }
      case 287 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsANSI92FullSQL() );
    	  break;
      }
      
      case 288 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsANSI92IntermediateSQL() );
    	  break;
      }
      
      case 289 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsAlterTableWithAddColumn() );
    	  break;
      }
      case 290 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsAlterTableWithDropColumn() );
    	  break;
      }
      
      case 292 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsCatalogsInDataManipulation() );
    	  break;
      }
      case 293 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsCatalogsInIndexDefinitions() );
    	  break;
      }
      case 294 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsCatalogsInPrivilegeDefinitions() );
    	  break;
      }
      case 295 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsCatalogsInProcedureCalls() );
    	  break;
      }
      case 296 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsCatalogsInTableDefinitions() );
    	  break;
      }
      
      case 297 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsColumnAliasing() );
    	  break;
      }
      
      case 298 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsConvert() );
    	  break;
      }
      
      case 299 : {
    	  // The two ints are fromType and then toType, in wire order.
    	  boolean result = ((DatabaseMetaData) obj).supportsConvert(readInt(), readInt());
    	  beginResponse();
          writeBoolean(result);
          break;
      }
      
      case 300 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsCoreSQLGrammar() );
    	  break;
      }
      
      case 301 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsCorrelatedSubqueries() );
    	  break;
      }
      
      case 302 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsDataDefinitionAndDataManipulationTransactions() );
    	  break;
      }
      
      case 303 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsDataManipulationTransactionsOnly() );
    	  break;
      }
      
      case 304 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsDifferentTableCorrelationNames() );
    	  break;
      }
      
      case 305 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsExpressionsInOrderBy() );
    	  break;
      }
      
      
      case 306 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsExtendedSQLGrammar() );
    	  break;
      }
      
      case 307 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsFullOuterJoins() );
    	  break;
      }
      
      case 308 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsGroupBy() );
    	  break;
      }
      
      case 309 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsGroupByBeyondSelect() );
    	  break;
      }
      
      case 310 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsGroupByUnrelated() );
    	  break;
      }
      
      
      case 311 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsIntegrityEnhancementFacility() );
    	  break;
      }
      
      case 312 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsLikeEscapeClause() );
    	  break;
      }
      
      
      case 313 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsLimitedOuterJoins() );
    	  break;
      }
      
      
      case 314 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsMinimumSQLGrammar() );
    	  break;
      }
      
      
      case 315 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsMixedCaseIdentifiers() );
    	  break;
      }
      
      case 316 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsMixedCaseQuotedIdentifiers() );
    	  break;
      }
      
      case 317 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsMultipleResultSets() );
    	  break;
      }
      
      case 318 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsMultipleTransactions() );
    	  break;
      }
      
      case 319 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsNonNullableColumns() );
    	  break;
      }
      
      
      case 320 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsOpenCursorsAcrossCommit() );
    	  break;
      }
      
      case 321 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsOpenCursorsAcrossRollback() );
    	  break;
      }
      
      case 322 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsOpenStatementsAcrossCommit() );
    	  break;
      }
      
      case 323 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsOpenStatementsAcrossRollback() );
    	  break;
      }
      
      
      case 324 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsOrderByUnrelated() );
    	  break;
      }
      
      case 325 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsOuterJoins() );
    	  break;
      }
      
      case 326 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsPositionedDelete() );
    	  break;
      }
      
      
     case 327 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsPositionedUpdate() );
    	  break;
      }
      
     case 328 : {
    	 // Result set type first, then concurrency.
    	 boolean result = ((DatabaseMetaData) obj).supportsResultSetConcurrency( readInt(),  readInt());
    	 beginResponse();
         writeBoolean(result);	  
         break;
      }
     
    case 329  : {
   	 boolean result = ((DatabaseMetaData) obj).supportsResultSetType( readInt());
   	 beginResponse();
        writeBoolean(result);	  
        break;
      }
    
      case 330 : {
      	  beginResponse();
      	  writeBoolean(((DatabaseMetaData) obj).supportsSchemasInDataManipulation() );
      	  break;
      }
      case 331 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsSchemasInIndexDefinitions() );
    	  break;
    }
      case 332 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsSchemasInPrivilegeDefinitions() );
    	  break;
    }
      case 333 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsSchemasInProcedureCalls() );
    	  break;
    }
      case 334 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsSchemasInTableDefinitions() );
    	  break;
    }
      case 335 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsSelectForUpdate() );
    	  break;
    }
      case 336 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsStoredProcedures() );
    	  break;
    }
      case 337 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsSubqueriesInComparisons() );
    	  break;
    }
      case 338 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsSubqueriesInExists() );
    	  break;
    }
      case 339 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsSubqueriesInIns() );
    	  break;
    }
      case 340 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsSubqueriesInQuantifieds() );
    	  break;
    }
      case 341 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsTableCorrelationNames() );
    	  break;
    }
      case 342 : {
          boolean b =((DatabaseMetaData) obj).supportsTransactionIsolationLevel( readInt());
          beginResponse();
    	  writeBoolean(b);
    	  break;
    }
      case 343 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsTransactions() );
    	  break;
    }
      case 344 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsUnion() );
    	  break;
    }
      case 345 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).supportsUnionAll() );
    	  break;
    }
      case 346 : {
    	  boolean b = ((DatabaseMetaData) obj).updatesAreDetected( readInt());
    	  beginResponse();
    	  writeBoolean(b);
    	  break;
    }
      case 347 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).usesLocalFilePerTable() );
    	  break;
    }
      case 348 : {
    	  beginResponse();
    	  writeBoolean(((DatabaseMetaData) obj).usesLocalFiles() );
    	  break;
    }

/*end - DatabaseMetaData ---------------------------------------*/

        // ----------------------------------------- Statement methods
        case 401:
        {
            ((Statement) obj).cancel();
            // The reply is empty.
            beginResponse();
            break;
        }

        case 404:
        {
            final Statement currentStatement = (Statement) obj;
            beginResponse();
            // The statement leaves objs before it is closed, and the counter to lower is chosen by
            // its type.
            stmtId = currentStatement.hashCode();
            currentSession.objs.remove(stmtId);

            // Order matters: JavaCommand is tested first, then CallableStatement before
            // PreparedStatement, since CallableStatement extends PreparedStatement and every
            // statement is a Statement.
            if (obj instanceof JavaCommand)
            {
                currentSession.javaCommandCount--;
            }
            else if (obj instanceof CallableStatement)
            {
                currentSession.callableCount--;
            }
            else if (obj instanceof PreparedStatement)
            {
                currentSession.preparedCount--;
            }
            else
            {
                currentSession.statementCount--;
            }

            // If close throws, the statement is already out of objs and counted down, and run
            // sends the SQLException as an error reply.
            currentStatement.close();

            if (currentSession.statementSql != null)
            {
                currentSession.statementSql.remove(currentStatement);
            }
            break;
        }

        case 405:
        case 430: {
            final Statement currentStatement = (Statement) obj;
            // 405 carries SQL text, while 430 carries a command name that is replaced by the
            // command's SQL; Java commands cannot run through a plain Statement.
            String sql = readString();

            // A command name was received; it is replaced by the command's text
            if (req == 430)
            {
                String commandName = sql;
                Object cmd = server.getCommand(commandName);

                if (cmd == null)
                {
                    throw new SQLException(
                            "[JJServer] Command '" + commandName + "' not found.", "S1000");
                }

                if (cmd instanceof JavaCommandFactory)
                {
                    throw new SQLException(
                            "[JJServer] Command '"
                                    + commandName
                                    + "' is a JavaCommand. The command name passed to this method must relate to a text command.",
                            "S1000");
                }

                // For a named command, currentCommand records the name rather than the SQL it
                // stands for.
                currentSession.currentCommand = commandName;
                sql = (String) cmd;
            }
            else
            {
                if (server.getOnlyCommandMode())
                {
                    throw new SQLException("[JJServer] The server accepts only commands.", "S1000");
                }
                currentSession.currentCommand = sql;
            }

            // execute's boolean tells the client whether a result set description or an update
            // count follows in the reply.
            final boolean resultOk = currentStatement.execute(sql);
            beginResponse();
            writeBoolean(resultOk);
            if (resultOk)
            {
                // writeResultSet registers the result set and its metadata in objs and sends their
                // ids.
                writeResultSet(currentStatement.getResultSet());
            }
            else
            {
                writeInt(currentStatement.getUpdateCount());
            }

            // statementSql then maps the statement to the last executed command name or SQL text.
            if (currentSession.statementSql != null)
            {
                currentSession.statementSql.put(currentStatement,
                        currentSession.currentCommand);
            }
            break;
        }

        case 406:
        {
            // The batch commands are executed one by one; only counts are returned.
            if (server.getOnlyCommandMode())
            {
                throw new SQLException("[JJServer] The server accepts only commands.", "S1000");
            }
            // Statements run one at a time through execute, not executeBatch, and each update
            // count lands in array at the statement's position.
            final int batchCount = readInt();
            int retCount = 0;
            final int[] array = new int[ batchCount ];
            while (retCount < batchCount)
            {
                try
                {
                    String sql = readString();
                    final Statement currentStatement = (Statement) obj;
                    // A statement that yields a result set aborts the batch with an SQLException
                    // that is handled like a driver error.
                    if (currentStatement.execute(sql))
                    {
                        throw new SQLException("A result set was produced by batch command: " + sql);
                    }

                    array[ retCount ] = currentStatement.getUpdateCount();
                    retCount++;
                }
                catch (SQLException e)
                { // Exception during batch execution
                    // On failure the reply keeps error flag 0 and carries the counts gathered so
                    // far, then the message and SQLSTATE. Example: with 3 statements failing on
                    // the second, the client gets count 1, the first update count, the message and
                    // the state. The return skips the normal reply below.
                    beginResponse();
                    writeIntArray(array, 0, retCount);
                    writeString(e.getMessage());
                    writeString(e.getSQLState());
                    return;
                }
            }
            beginResponse();
            // All counts succeeded, so the full array is sent with its length.
            writeIntArray(array, 0, batchCount);
            break;
        }

        case 407:
        case 431:
        {

            final Statement currentStatement = (Statement) obj;

            String sql = readString();
            // For 407 and 431, the received string is stored before any name is resolved, then
            // replaced after the query with currentCommand.
            if (currentSession.statementSql != null)
            {
                currentSession.statementSql.put(currentStatement, sql);
            }
            // A command name was received; it is replaced by the command's text
            if (req == 431)
            {
                String commandName = sql;
                final Object cmd = server.getCommand(commandName);

                if (cmd == null)
                {
                    throw new SQLException(
                            "[JJServer] Command '" + commandName + "' not found.", "S1000");
                }

                if (cmd instanceof JavaCommandFactory)
                {
                    throw new SQLException(
                            "[JJServer] Command '"
                                    + commandName
                                    + "' is a JavaCommand. The command name passed to this method must relate to a text command.",
                            "S1000");
                }

                currentSession.currentCommand = commandName;
                sql = (String) cmd;
            }
            else
            {
                if (server.getOnlyCommandMode())
                {
                    throw new SQLException("[JJServer] The server accepts only commands.", "S1000");
                }
                currentSession.currentCommand = sql;
            }

            beginResponse();
            // executeQuery must produce a ResultSet, so no boolean precedes the description.
            writeResultSet(currentStatement.executeQuery(sql));

            if (currentSession.statementSql != null)
            {
                currentSession.statementSql.put(currentStatement,
                        currentSession.currentCommand);
            }
            break;

        }

        case 408:
        case 432:
        {

            final Statement currentStatement = (Statement) obj;

            String sql = readString();

            // A command name was received; it is replaced by the command's text
            if (req == 432)
            {
                final String commandName = sql;
                final Object cmd = server.getCommand(commandName);

                // For 432, currentCommand is set before the name is checked, so a failed lookup
                // still leaves it naming the command.
                currentSession.currentCommand = commandName;
                if (cmd == null)
                {
                    throw new SQLException(
                            "[JJServer] Command '" + commandName + "' not found.", "S1000");
                }

                if (cmd instanceof JavaCommandFactory)
                {
                    throw new SQLException(
                            "[JJServer] Command '"
                                    + commandName
                                    + "' is a JavaCommand. The command name passed to this method must relate to a text command.",
                            "S1000");
                }

                sql = (String) cmd;
            }
            else
            {
                if (server.getOnlyCommandMode())
                {
                    throw new SQLException("[JJServer] The server accepts only commands.", "S1000");
                }
                currentSession.currentCommand = sql;
            }

            // The update count is the whole reply payload.
            final int resultOk = currentStatement.executeUpdate(sql);
            beginResponse();
            writeInt(resultOk);

            if (currentSession.statementSql != null)
            {
                currentSession.statementSql.put(currentStatement,
                        currentSession.currentCommand);
            }
            break;

        }

        case 414:
        {
            final Statement currentStatement = (Statement) obj;
            // The current result set is dropped from objs before getMoreResults, which under the
            // JDBC rules closes it; resultSetCount follows the removal.
            ResultSet rs = currentStatement.getResultSet();
            if (rs != null)
            {
                currentSession.objs.remove(rs.hashCode());
                currentSession.resultSetCount--;
            }

            // Same reply layout as 405: flag, then a result set description or an update count.
            final boolean resultOk = currentStatement.getMoreResults();
            beginResponse();
            writeBoolean(resultOk);
            if (resultOk)
            {
                writeResultSet(currentStatement.getResultSet());
            }
            else
            {
                writeInt(currentStatement.getUpdateCount());
            }

            break;
        }

        case 421:
        {
            ((Statement) obj).setCursorName(readString());
            beginResponse();
            break;
        }

        case 422:
        {
            ((Statement) obj).setEscapeProcessing(readBoolean());
            beginResponse();
            break;
        }

        case 423:
        {
            ((Statement) obj).setFetchDirection(readInt());
            beginResponse();
            break;
        }

        case 424:
        {
            ((Statement) obj).setFetchSize(readInt());
            beginResponse();
            break;
        }

        case 425:
        {
            ((Statement) obj).setMaxFieldSize(readInt());
            beginResponse();
            break;
        }

        case 426:
        {
            ((Statement) obj).setMaxRows(readInt());
            beginResponse();
            break;
        }

        // ----------------------------------------- ResultSet methods
        case 500:
        {
            final ResultSet currentResultSet = (ResultSet) obj;
            // The reply is a success flag; only on success do the row number and the row's tagged
            // values follow.
            boolean resultOk = currentResultSet.absolute(readInt());

            beginResponse();
            writeBoolean(resultOk);
            if (resultOk)
            {
                writeInt(currentResultSet.getRow());
                writeRow(currentResultSet);
            }
            break;
        }

        case 505:
        {
            final ResultSet currentResultSet = (ResultSet) obj;

            // The result set leaves objs and its count before it is closed; a ResultSetMetaData
            // entry registered by writeResultSet stays under its own id.
            currentSession.objs.remove(currentResultSet.hashCode());

            currentSession.resultSetCount--;

            // An id other than -1 names an owning object to release as well: it is removed from
            // objs and, if it is a Statement, closed with errors ignored.
            stmtId = readInt();

            if (stmtId != -1)
            { // The client wants the owning object released too.
                Object owner = currentSession.objs.get(stmtId);
                currentSession.objs.remove(stmtId);
                if (owner instanceof Statement)
                {
                    try
                    {((Statement) owner).close(); }
                    catch (Exception e)
                    {}
                }
            }

            try
            {
                currentResultSet.close();
            }
            catch (Exception e)
            {}

            beginResponse();
            break;
        }

        case 506:
        {
            final ResultSet currentResultSet = (ResultSet) obj;
            // After deleteRow the reply always reports true, then the cursor's row number; values
            // follow only for a positive row, since a driver may leave the cursor without a
            // current row.
            currentResultSet.deleteRow();
            beginResponse();
            int row = currentResultSet.getRow();
            writeBoolean(true);
            writeInt(row);

            if (row > 0)
            {
                writeRow(currentResultSet);
            }
            break;
        }

        case 572:
        {
            final ResultSet currentResultSet = (ResultSet) obj;
            // bindRowValues moves to the insert row and fills every column from the request before
            // insertRow is called.
            bindRowValues(currentResultSet, true);
            currentResultSet.insertRow();
            beginResponse();
            break;
        }

        case 575:
        {
            beginResponse();
            writeBoolean(((ResultSet) obj).isFirst());
            break;
        }

        case 576:
        {
            beginResponse();
            writeBoolean(((ResultSet) obj).isLast());
            break;
        }

        case 577:
        {
            final ResultSet currentResultSet = (ResultSet) obj;
            // Same reply layout as absolute: flag, then row number and values on success.
            boolean resultOk = currentResultSet.last();

            beginResponse();
            writeBoolean(resultOk);
            if (resultOk)
            {
                writeInt(currentResultSet.getRow());
                writeRow(currentResultSet);
            }
            break;
        }

        case 578:
            ((ResultSet) obj).moveToCurrentRow();
            beginResponse();
            break;

        case 580:
        {

            final ResultSet currentResultSet = (ResultSet) obj;

            // A true flag rewinds with beforeFirst, so next returns the first row again.
            final boolean enabled = readBoolean();
            if (enabled)
            {
                currentResultSet.beforeFirst();
            }

            beginResponse();
            // The reply to next carries no row number, unlike absolute, last, previous, refreshRow
            // and relative.
            final boolean resultOk = currentResultSet.next();

            writeBoolean(resultOk);

            if (resultOk)
            {
                writeRow(currentResultSet);
            }

            break;
        }

        case 581:
        {

            final ResultSet currentResultSet = (ResultSet) obj;

            final boolean enabled = readBoolean();

            // A true flag moves past the end first, so previous returns the last row.
            if (enabled)
            {
                currentResultSet.afterLast();
            }

            final boolean resultOk = currentResultSet.previous();
            beginResponse();

            writeBoolean(resultOk);

            if (resultOk)
            {
                writeInt(currentResultSet.getRow());
                writeRow(currentResultSet);
            }

            break;
        }

        case 582:
        {
            final ResultSet currentResultSet = (ResultSet) obj;
            // The refreshed row is sent with a true flag and its row number, like a successful
            // move.
            currentResultSet.refreshRow();

            beginResponse();

            writeBoolean(true);
            writeInt(currentResultSet.getRow());
            writeRow(currentResultSet);

            break;
        }

        case 583:
        {
            final ResultSet currentResultSet = (ResultSet) obj;
            // Same reply layout as absolute.
            boolean resultOk = currentResultSet.relative(readInt());

            beginResponse();
            writeBoolean(resultOk);
            if (resultOk)
            {
                writeInt(currentResultSet.getRow());
                writeRow(currentResultSet);
            }
            break;
        }

        case 584:
            beginResponse();
            writeBoolean(((ResultSet) obj).rowDeleted());
            break;

        case 585:
            beginResponse();
            writeBoolean(((ResultSet) obj).rowInserted());
            break;

        case 586:
            beginResponse();
            writeBoolean(((ResultSet) obj).rowUpdated());
            break;

        case 587:
        {
            ((ResultSet) obj).setFetchDirection(readInt());
            beginResponse();
            break;
        }

        case 588:
        {
            ((ResultSet) obj).setFetchSize(readInt());
            beginResponse();
            break;
        }

        case 619:
        {
            final ResultSet currentResultSet = (ResultSet) obj;
            // Columns are updated in place from the request, then written to the database with
            // updateRow.
            bindRowValues(currentResultSet, false);
            currentResultSet.updateRow();
            beginResponse();
            break;
        }

        case 630:
        {

            final ResultSet currentResultSet = (ResultSet) obj;
            // Column dump: one column's values for every row not shown as deleted, followed by the
            // tag -10, which writeObject never uses as a value tag.
            int index = readInt();
            beginResponse();

            // Remember the cursor position (-1 = after last) to restore it afterwards
            int row = currentResultSet.getRow();

            // getRow returns 0 both before the first row and after the last; isAfterLast tells
            // them apart, so 0 after the last row becomes -1.
            if (row == 0 && currentResultSet.isAfterLast())
            {
                row = -1;
            }

            // beforeFirst and absolute need a scrollable result set; on a forward-only one the
            // driver throws SQLException, which is reported as a normal error.
            currentResultSet.beforeFirst();
            while (currentResultSet.next())
            {
                // Rows the driver still shows as deleted are skipped.
                if (!currentResultSet.rowDeleted() )
                {
                    writeObject(currentResultSet.getObject(index));
                }
            }
            // Terminator after the last value.
            writeByte((byte) (-10));

            // Restore: 0 goes back before the first row, -1 after the last, and any other number
            // is re-entered with absolute, so a cursor on row 5 returns to row 5.
            if (row == 0)
            {
                currentResultSet.beforeFirst();
            }
            else if (row == -1)
            {
                currentResultSet.afterLast();
            }
            else
            {
                currentResultSet.absolute(row);
            }

            break;
        }

        case 631:
        {

            final ResultSet currentResultSet = (ResultSet) obj;
            // Several columns: values go row by row, each row's columns in the order of indexes.
            // With indexes [1, 3] and two rows the client gets r1c1, r1c3, r2c1, r2c3, then -10.
            int indexes[] = readIntArray();
            beginResponse();

            // Remember the cursor position (-1 = after last) to restore it afterwards
            int row = currentResultSet.getRow();
            if (row == 0 && currentResultSet.isAfterLast())
            {
                row = -1;
            }
            currentResultSet.beforeFirst();

            while (currentResultSet.next())
            {
                if (!currentResultSet.rowDeleted())
                {
                    for (int y = 0; y < indexes.length; y++)
                    {
                        writeObject(currentResultSet.getObject(indexes[ y ]));
                    }
                }
            }

            writeByte((byte) (-10));

            if (row == 0)
            {
                currentResultSet.beforeFirst();
            }
            else if (row == -1)
            {
                currentResultSet.afterLast();
            }
            else
            {
                currentResultSet.absolute(row);
            }

            break;
        }

        // ----------------------------------------- ResultSetMetaData methods
        case 700:
        // All these codes are ResultSetMetaData requests, and writeMetaData picks the block of
        // values from the code. Codes not listed, such as 702, reach the default branch.
        case 701:
        case 703:
        case 704:
        case 707:
        case 708:
        case 709:
        case 710:
        case 711:
        case 712:
        case 713:
        case 714:
        case 715:
        case 716:
        case 717:
        case 718:
        case 719:
        case 720:
        {
            final ResultSetMetaData metaData = (ResultSetMetaData) obj;
            beginResponse();
            writeMetaData(metaData, req);
            break;
        }

        // ----------------------------------------- PreparedStatement methods
        case 801:
        {

            PreparedStatement stat2 = (PreparedStatement) obj;
            // Request layout: batch size, parameters per set, the named flag and, if named, the
            // command name; batchCount parameter sets follow.
            final int batchCount = readInt();
            final int params = readInt();
            final int[] array = new int[ batchCount ];
            boolean named = readBoolean();
            String commandName = null;

            if (named)
            {
                commandName = readString();
            }

            int x = 0;

            while (x < batchCount)
            {
                try
                {
                    // Each iteration reads one full parameter set; a set sent incomplete would
                    // shift every later read.
                    bindParameters(stat2, params, false, named, commandName);

                    // A set that yields a result set aborts the batch like a driver error, naming
                    // its 1-based position.
                    if (stat2.execute())
                    {
                        throw new SQLException(
                                "A result set was produced by " +
                                (x + 1) + " command in batch.");
                    }

                    array[ x ] = stat2.getUpdateCount();
                    x++;
                }
                
                catch (SQLException e)
                { // Exception during batch execution
                    // Partial counts, message and SQLSTATE are sent with error flag 0, as in code
                    // 406.
                    beginResponse();
                    writeIntArray(array, 0, x);
                    writeString(e.getMessage());
                    writeString(e.getSQLState());
                    return;
                }
                
            }
            beginResponse();
            writeIntArray(array, 0, batchCount);
            break;
        }

        case 802:
        {

            // Codes 802-804 read the parameter count, the named flag and an optional command name,
            // then bind and call execute, executeQuery or executeUpdate.
            final int params = readInt();
            String commandName = null;
            final boolean named = readBoolean();
            if (named)
            {
                commandName = readString();
            }

            final PreparedStatement stat2 = (PreparedStatement) obj;

            bindParameters(stat2, params, false, named, commandName);
            // Same reply layout as 405: flag, then a result set description or an update count.
            final boolean ix = stat2.execute();
            beginResponse();
            writeBoolean(ix);
            if (ix)
            { // It's a ResultSet
                writeResultSet(stat2.getResultSet());
            }
            else
            { // It's an update count.
                writeInt(stat2.getUpdateCount());
            }
            break;
        }

        case 803:
        {
            final int params = readInt();
            String commandName = null;
            final boolean named = readBoolean();
            if (named)
            {
                commandName = readString();
            }
            final PreparedStatement stat2 = (PreparedStatement) obj;

            bindParameters(stat2, params, false, named, commandName);

            beginResponse();
            writeResultSet(stat2.executeQuery());
            break;
        }

        case 804:
        {

            final int params = readInt();
            String commandName = null;
            final boolean named = readBoolean();
            if (named)
            {
                commandName = readString();
            }
            final PreparedStatement stat2 = (PreparedStatement) obj;
            bindParameters(stat2, params, false, named, commandName);
            beginResponse();
            writeInt(stat2.executeUpdate());
            break;
        }

        // ----------------------------------------- CallableStatement methods
        case 927:
        {
            // Codes 927-929 do the same for CallableStatements; bindParameters also registers
            // output parameters and returns their indexes and SQL types.
            final int params = readInt();
            final boolean named = readBoolean();
            String commandName = null;
            if (named)
            {
                commandName = readString();
            }
            final CallableStatement stat2 = (CallableStatement) obj;

            int outParams[][] = bindParameters(stat2, params, true, named, commandName);

            final boolean ix = stat2.execute();

            beginResponse();
            writeBoolean(ix);
            if (ix)
            { // It's a ResultSet
                writeResultSet(stat2.getResultSet());
            }
            else
            { // It's an update count.
                writeInt(stat2.getUpdateCount());
            }
            // Output values follow the execution result in the same reply, in registration order.
            writeOutParameters(outParams, stat2);
            break;
        }

        case 928:
        {
            final int params = readInt();
            final boolean named = readBoolean();
            String commandName = null;
            if (named)
            {
                commandName = readString();
            }
            final CallableStatement stat2 = (CallableStatement) obj;

            int outParams[][] = bindParameters(stat2, params, true, named, commandName);

            beginResponse();
            writeResultSet(stat2.executeQuery());
            writeOutParameters(outParams, stat2);
            break;
        }

        case 929:
        {

            final int params = readInt();
            String commandName = null;
            final boolean named = readBoolean();
            if (named)
            {
                commandName = readString();
            }
            final CallableStatement stat2 = (CallableStatement) obj;

            int outParams[][] = bindParameters(stat2, params, true, named, commandName);

            beginResponse();
            writeInt(stat2.executeUpdate());
            writeOutParameters(outParams, stat2);
            break;
        }

        // **** BLOB and CLOB methods ****
        case 1000:
        {
            final Blob blob = (Blob) obj;
            // JDBC LOB positions are 1-based; the position is a long and the length an int, in
            // wire order. The bytes go back length-prefixed.
            byte[] data = blob.getBytes(readLong(), readInt());
            beginResponse();
            writeBytes(data);
            break;
        }

        case 1001:
        {
            final Clob clob = (Clob) obj;
            // Same layout as 1000, returning the characters as a masked string.
            String data = clob.getSubString(readLong(), readInt());
            beginResponse();
            writeString(data);
            break;
        }

        case 1002:
        {
            final Clob clob = (Clob) obj;
            // position returns the 1-based start of the first match at or after start, or -1 when
            // there is none, sent as a long.
            long pos = clob.position(readString(), readLong());
            beginResponse();
            writeLong(pos);
            break;
        }

        case 1003:
        {
            final Blob blob = (Blob) obj;
            // Searches for a byte pattern, which is read before the start position.
            long pos = blob.position(readBytes(), readLong());
            beginResponse();
            writeLong(pos);
            break;
        }

        case 1004:
        {
            // Releases a Blob or Clob kept for the client
            currentSession.objs.remove(obj.hashCode());
            beginResponse();
            break;
        }

        default:
        {
            // An IOException from here takes run's network-close branch: the socket is closed
            // without an error reply and the session stays registered.
            throw new IOException("Unexpected data received. " + req);
        }
        }
    }

    /**
     * Sends the MetaData of a ResultSet.
     */
    private void writeMetaData(final ResultSetMetaData rsm, final int req)
            throws SQLException, IOException
    {
        // Every group describes columns 1 to cc in order. Example: with 3 columns, code 700 sends
        // 6 strings, catalog and schema for each column.
        int cc = rsm.getColumnCount();

        switch (req)
        {
        case 700:
        case 710:
            for (int x = 1; x <= cc; x++)
            {
                writeString(rsm.getCatalogName(x));
                writeString(rsm.getSchemaName(x));
            }
            break;

        case 701:
        case 704:

            for (int x = 1; x <= cc; x++)
            {
                String s = null;
                try
                {
                    // An Error from the driver, such as AbstractMethodError, leaves s null, and a
                    // null string is sent in place of the class name.
                    s = rsm.getColumnClassName(x);
                }
                catch (Error err)
                {}

                writeString(s);
                writeString(rsm.getColumnLabel(x));
            }
            break;

        case 703:
        case 708:
        case 709:

            for (int x = 1; x <= cc; x++)
            {
                // Three ints per column: display size, precision and scale.
                writeInt(rsm.getColumnDisplaySize(x));
                writeInt(rsm.getPrecision(x));
                writeInt(rsm.getScale(x));
            }
            break;

        case 707:
        case 711:
            for (int x = 1; x <= cc; x++)
            {
                // Two strings per column: type name and table name.
                writeString(rsm.getColumnTypeName(x));
                writeString(rsm.getTableName(x));
            }
            break;
        
        case 712:
        case 713:
        case 714:
        case 715:
        case 716:
        case 717:
        case 718:
        case 719:
        case 720:

            // Nine values per column in fixed order, with isNullable as an int and the rest as
            // booleans.
            for (int x = 1; x <= cc; x++)
            {
                writeBoolean(rsm.isAutoIncrement(x));
                writeBoolean(rsm.isCaseSensitive(x));
                writeBoolean(rsm.isCurrency(x));
                writeBoolean(rsm.isDefinitelyWritable(x));
                writeInt(rsm.isNullable(x));
                writeBoolean(rsm.isReadOnly(x));
                writeBoolean(rsm.isSearchable(x));
                writeBoolean(rsm.isSigned(x));
                writeBoolean(rsm.isWritable(x));
            }
            break;

        // Unknown codes write nothing.
        default:
            break;
        }
    }

    // ------------------------------------------------------------- AUXILIAR METHODS

    /**
     *  Sends an entire row to the client.
     **/
    private void writeRow(ResultSet rs) throws SQLException, IOException
    {
        // Values go through writeObject in column order, each with its type tag; no count precedes
        // them.
        int cc = rs.getMetaData().getColumnCount();
        for (int i = 1; i <= cc; i++)
        {
            writeObject(rs.getObject(i));
        }
    }

    /**
     * Sends a single object to the client, preceded by its type tag.
     **/
    private void writeObject(Object obj) throws SQLException, IOException
    {
        // -1 tags SQL NULL; every other value is a one-byte tag followed by its payload.
        if (obj == null)
        {
            writeByte((byte) (-1));
        }
        else if (obj instanceof Integer)
        {
            writeByte((byte) 10);
            writeInt(((Integer) obj).intValue());
        }
        else if (obj instanceof Byte)
        {
            writeByte((byte) 11);
            writeByte(((Byte) obj).byteValue());
        }
        else if (obj instanceof Short)
        {
            writeByte((byte) 12);
            writeShort(((Short) obj).shortValue());
        }
        else if (obj instanceof Long ||
                obj instanceof BigInteger)
        {
            // BigInteger shares tag 13 through longValue, which keeps only its low 64 bits.
            writeByte((byte) 13);
            writeLong(((Number) obj).longValue());
        }
        else if (obj instanceof Float)
        {
            writeByte((byte) 14);
            writeFloat(((Float) obj).floatValue());
        }
        else if (obj instanceof Double)
        {
            writeByte((byte) 15);
            writeDouble(((Double) obj).doubleValue());
        }
        else if (obj instanceof BigDecimal)
        {
            // Tag 16 carries a double plus the scale.
            writeByte((byte) 16);
            writeBigDecimal((BigDecimal) obj);
        }
        else if (obj instanceof String)
        {
            writeByte((byte) 17);
            writeString((String) obj);
        }
        else if (obj instanceof Date)
        {
            // java.sql.Date and Time are tested before java.util.Date because they extend it;
            // Timestamp, also a subclass, reaches tag 20. All three send epoch milliseconds.
            writeByte((byte) 18);
            writeLong(((Date) obj).getTime());
        }
        else if (obj instanceof Time)
        {
            writeByte((byte) 19);
            writeLong(((Time) obj).getTime());
        }
        else if (obj instanceof java.util.Date)
        {
            writeByte((byte) 20);
            writeLong(((java.util.Date) obj).getTime());
        }
        else if (obj instanceof byte[])
        {
            // Tag 21 is followed by a length-prefixed byte array.
            writeByte((byte) 21);
            writeBytes((byte[]) obj);
        }
        else if (obj instanceof Boolean)
        {
            writeByte((byte) 22);
            writeBoolean(((Boolean) obj).booleanValue());
        }

        else if (obj instanceof Blob)
        {
            // LOBs are not sent inline: they are stored in objs under their hashCode, and the
            // client gets the id and the length, reading content with 1000 and 1001 and releasing
            // it with 1004.
            writeByte((byte) 24);
            int sq = obj.hashCode();
            currentSession.objs.put(sq, obj);
            writeInt(sq);
            writeLong(((Blob) obj).length());
        }
        else if (obj instanceof Clob)
        {
            writeByte((byte) 25);
            int sq = obj.hashCode();
            currentSession.objs.put(sq, obj);
            writeInt(sq);
            writeLong(((Clob) obj).length());
        }
        else
        {
            // Any other value type, such as a java.sql.Array, fails the request with SQLSTATE
            // S1004.
            throw new SQLException("[JJServer] Unknown object of type: "
                    + obj.getClass().getName()
                    + ".", "S1004");
        }
    }

    /**
     * Binds the parameters received from the client to a statement.
     * 
     * @param pstat The Statement to which the parameters will be bound.
     * @param params Number of parameters received and to be bound
     * @param stored True for a CallableStatement; output parameters are registered
     *              and returned as int[2][n] (index, SQL type).
     * @param named True if each parameter is preceded by its name
     * @param commandName The prepared command whose parameter names are used
     **/
    private int[][] bindParameters(
            PreparedStatement pstat,
            final int params,
            final boolean stored,
            final boolean named,
            final String commandName) throws SQLException, IOException
    {
        int x, z = 0;
        int[][] outParams = null;
        Object[] types = null;
        JavaCommand jc = null;

        // A JavaCommand takes named values directly, so only driver statements need the server's
        // parameter-name list.
        boolean cmd = pstat instanceof JavaCommand;

        if (named && !cmd)
        {
            if (server.commandParameters != null)
            {
                // The command's parameter names are looked up by the lower-cased command name; a
                // name's position in the list gives its 1-based JDBC index.
                types = (Object[]) server.commandParameters.get(
                        commandName.toLowerCase());
            }

            // If no list is found and logging is on, the known command names are logged before the
            // error.
            if (types == null)
            {
                if (server.logStream != null)
                {
                    server.log("Prepared command list:");
                    if (server.commandParameters != null)
                    {
                        for (Enumeration k = server.commandParameters.keys(); k
                                .hasMoreElements();)
                        {
                            server.logError(k.nextElement());
                        }
                    }
                    else
                    {
                        server.log("null");
                    }
                }

                throw new SQLException("[JJServer] Prepared command '"
                        + commandName + "' not found.",
                        "S1000");
            }
        }

        if (stored)
        {
            // The first int sizes both rows of outParams and must cover every output parameter
            // registered below, through -10 tags and through the trailing list; for example, 2
            // allows one tagged entry and one trailing entry.
            outParams = new int[ 2 ][ readInt() ];
        }

        if (cmd)
        {
            jc = (JavaCommand) pstat;
        }

        // Parameters are positional, 1 to params, unless a name overrides the index.
        for (int y = 1; y <= params; y++)
        {
            int q = y;

            if (named)
            {
                String parameterName = readString();

                // For a JavaCommand, each value is set by name as a wrapper object and the loop
                // continues, skipping the positional switch below.
                if (cmd)
                {
                    // A JavaCommand gets its parameters by name
                    int indexType = readByte();

                    switch (indexType)
                    {
                        // -10 registers an output parameter at the current position y.
                        case -10:
                        {
                            CallableStatement cs = (CallableStatement) pstat;
                            outParams[ 0 ][ z ] = q;
                            cs.registerOutParameter(q, outParams[ 1 ][ z++ ] = readInt());
                            break;
                        }

                        // Here tag 23 carries no SQL type int, unlike the positional branch below,
                        // which reads one.
                        case -1:
                        case 23:
                            jc.setObject(parameterName, null);
                            break;

                        case 10:
                            jc.setObject(parameterName, new Integer(readInt()));
                            break;

                        case 11:
                            jc.setObject(parameterName, new Byte(
                                    readByte()));
                            break;

                        case 12:
                            jc.setObject(parameterName, new Short(
                                    (short) readShort()));
                            break;

                        case 13:
                            jc.setObject(parameterName, new Long(
                                    readLong()));
                            break;

                        case 14:
                            jc.setObject(parameterName, new Float(
                                    readFloat()));
                            break;

                        // Tags 15 and 16 both arrive as a double.
                        case 15:
                        case 16:
                            jc.setObject(parameterName, new Double(
                                    readDouble()));
                            break;

                        case 17:
                        case 29:
                        case 30:
                            jc.setObject(parameterName,
                                    readString());
                            break;

                        case 18:
                            jc.setObject(parameterName, new Date(
                                    readLong()));
                            break;

                        case 19:
                            jc.setObject(parameterName, new Time(
                                    readLong()));
                            break;

                        case 20:
                            jc.setObject(parameterName, new Timestamp(
                                    readLong()));
                            break;

                        // All binary tags, streams included, are set as plain byte arrays.
                        case 21:
                        case 26:
                        case 27:
                        case 28:    // Series of binary types
                            jc.setObject(parameterName, readBytes());
                            break;
                        case 22: // BOOLEAN
                            jc.setObject(parameterName, new Boolean(readBoolean())) ;

                            break;

                        // The Blob is built from the received bytes, and the Clob below from the
                        // received string.
                        case 24: // Blob
                            jc.setObject(parameterName,new ByteArrayBlob(readBytes()));
                            break;

                        case 25: // Clob
                            jc.setObject(parameterName,
                                    new StringClob(
                                    readString()));
                            break;

                        // Unknown tags set nothing and read no value.
                        default:
                            break;
                    }

                    continue;
                }

                // A null name keeps the positional index y.
                if (parameterName != null)
                {
                    // Let's get the index based on the parameter name
                    int k;
                    // Case-insensitive linear search: a match at list position k binds index k +
                    // 1, so names [ID, NAME] and the name 'name' bind index 2.
                    for (k = 0; k < types.length; k++)
                    {
                        if (((String) types[ k ]).equalsIgnoreCase(parameterName))
                        {
                            q = k + 1;
                            break;
                        }
                    }
                    // No match: with logging on the command's parameter list is logged, then the
                    // request fails.
                    if (k == types.length)
                    {
                        if (server.logStream != null)
                        {
                            server.log(commandName + " parameter's list:");
                            for (int p = 0; p < types.length; p++)
                            {
                                server.logError(types[ p ]);
                            }
                        }
                        throw new SQLException("[JJServer] Parameter '"
                                + parameterName
                                + "' not found in prepared command '"
                                + commandName
                                + "'.",
                                "S1000");
                    }
                }
            }

            Object o;
            // The value tag uses writeObject's numbering plus 23 for a typed null, 26-30 for
            // streams and text, and -10 for an output parameter.
            x = readByte();

            switch (x)
            {
            case -1: // NULL
                pstat.setObject(q, null);
                break;

            case 23:
                // A null object with SQL type information
                pstat.setNull(q, readInt());
                break;

            case -10: // An output parameter
                CallableStatement cs = (CallableStatement) pstat;
                // The index and SQL type go into the next outParams slot so writeOutParameters can
                // fetch the value after execution; z counts the slots used.
                outParams[ 0 ][ z ] = q;
                cs.registerOutParameter(q, outParams[ 1 ][ z++ ] = readInt());
                break;
            case 10:
                pstat.setInt(q, readInt());
                break;
            case 11:
                pstat.setByte(q, readByte());
                break;
            case 12:
                pstat.setShort(q, (short) readShort());
                break;
            case 13:
                pstat.setLong(q, readLong());
                break;
            case 14:
                pstat.setFloat(q, readFloat());
                break;
            case 15:
            case 16:
                pstat.setDouble(q, readDouble());
                break;
            case 17:
            case 29:
            case 30:
                // Tags 29 and 30 are bound as plain strings, like 17.
                o = readString();
                pstat.setString(q, (String) o);
                break;
            case 18:
                pstat.setDate(q, new Date(readLong()));
                break;
            case 19:
                pstat.setTime(q, new Time(readLong()));
                break;
            case 20:
                pstat.setTimestamp(q, new Timestamp(readLong()));
                break;
            case 21:
                o = readBytes();
                pstat.setBytes(q, (byte[]) o);
                break;
            case 22:
                pstat.setBoolean(q, readBoolean());
                break;

            case 24:
                pstat.setBlob(q, new ByteArrayBlob(readBytes()));
                break;

            case 25:
                pstat.setClob(q, new StringClob(readString()));
                break;

            case 26: // Ascii stream
                byte a2[] = readBytes();
                // Streams are fully buffered from the request, and the length passed to the driver
                // is the array length.
                pstat.setAsciiStream(q, new ByteArrayInputStream(a2), a2.length);
                break;

            case 27: // Binary stream
                byte a[] = readBytes();
                pstat.setBinaryStream(q, new ByteArrayInputStream(a), a.length);
                break;

            case 28: // Unicode stream
                byte a3[] = readBytes();
                pstat.setUnicodeStream(q, new ByteArrayInputStream(a3), a3.length);
                break;

            // Unknown tags bind nothing and read no value.
            default:
                break;
            }
        }

        if (stored)
        {// Further output parameters with their indexes and types follow.
            // After the values come a count and that many index and SQL type pairs, registering
            // output parameters that had no value slot; they fill outParams after the tagged ones.
            final int args = readInt();
            for (int y = 0; y < args; y++)
            {
                ((CallableStatement) pstat).registerOutParameter(
                        outParams[ 0 ][ z ] = readInt(), outParams[ 1 ][ z++ ] = readInt());
            }
            return outParams;
        }

        // Reached only when stored is false, so the result is null; callers pass outParams to
        // writeOutParameters only for callable statements.
        return outParams;
    }

    /**
     * Sends the values of the output parameters of a CallableStatement.
     * 
     * @param outParams outParams[0] holds the parameter indexes and outParams[1] the
     *                  corresponding parameter types (java.sql.Types)
     */
    private void writeOutParameters(final int[][] outParams, 
                                    final CallableStatement cs) 
                                    throws SQLException, IOException
    {

        // Every slot of outParams[0] is written, so unused slots, with index 0 and type 0, reach
        // the default branch and send -1.
        final int y = outParams[ 0 ].length;
        boolean wn;
        Clob clob = null;

        for (int x = 0; x < y; x++)
        {

            // Each value is a marker byte, -1 for NULL or 0 followed by the value. Example:
            // INTEGER 42 sends 00 then 2A 00 00 00.
            switch (outParams[ 1 ][ x ])
            {
            case Types.BIGINT:
                long i = cs.getLong(outParams[ 0 ][ x ]);
                // Primitive getters return 0 or false for SQL NULL, so wasNull must be asked right
                // after the get.
                wn = cs.wasNull();
                if (wn)
                {
                    writeByte((byte) (-1));
                }
                else
                {
                    writeByte((byte) 0);
                    writeLong(i);
                }
                break;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                // Object getters return null for SQL NULL, so no wasNull call is needed.
                byte[] bt = cs.getBytes(outParams[ 0 ][ x ]);
                if (bt == null)
                {
                    writeByte((byte) (-1));
                }
                else
                {
                    writeByte((byte) 0);
                    writeBytes(bt);
                }
                break;
            case Types.BIT:
                // BIT values are read and sent as booleans.
                boolean bool = cs.getBoolean(outParams[ 0 ][ x ]);
                wn = cs.wasNull();
                if (wn)
                {
                    writeByte((byte) (-1));
                }
                else
                {
                    writeByte((byte) 0);
                    writeBoolean(bool);
                }
                break;
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                String st = cs.getString(outParams[ 0 ][ x ]);
                if (st == null)
                {
                    writeByte((byte) (-1));
                }
                else
                {
                    writeByte((byte) 0);
                    writeString(st);
                }
                break;
            case Types.TINYINT:
                byte bx = cs.getByte(outParams[ 0 ][ x ]);
                wn = cs.wasNull();
                if (wn)
                {
                    writeByte((byte) (-1));
                }
                else
                {
                    writeByte((byte) 0);
                    writeByte(bx);
                }
                break;
            case Types.REAL:
                float f = cs.getFloat(outParams[ 0 ][ x ]);
                wn = cs.wasNull();
                if (wn)
                {
                    writeByte((byte) (-1));
                }
                else
                {
                    writeByte((byte) 0);
                    writeFloat(f);
                }
                break;
            case Types.FLOAT:
            case Types.DOUBLE:
                // FLOAT and DOUBLE are both read and sent as double.
                double db = cs.getDouble(outParams[ 0 ][ x ]);
                wn = cs.wasNull();
                if (wn)
                {
                    writeByte((byte) (-1));
                }
                else
                {
                    writeByte((byte) 0);
                    writeDouble(db);
                }
                break;
            case Types.INTEGER:
                int in = cs.getInt(outParams[ 0 ][ x ]);
                wn = cs.wasNull();
                if (wn)
                {
                    writeByte((byte) (-1));
                }
                else
                {
                    writeByte((byte) 0);
                    writeInt(in);
                }
                break;
            case Types.NUMERIC:
            case Types.DECIMAL:
                // Sent as a double plus scale, through writeBigDecimal.
                BigDecimal bd = cs.getBigDecimal(outParams[ 0 ][ x ]);
                if (bd == null)
                {
                    writeByte((byte) (-1));
                }
                else
                {
                    writeByte((byte) 0);
                    writeBigDecimal(bd);
                }
                break;
            case Types.SMALLINT:
                short sh = cs.getShort(outParams[ 0 ][ x ]);
                wn = cs.wasNull();
                if (wn)
                {
                    writeByte((byte) (-1));
                }
                else
                {
                    writeByte((byte) 0);
                    writeShort(sh);
                }
                break;
            case Types.BLOB:
                // LOBs are sent as an id and a length, as in writeObject but without a type tag.
                Blob blob = cs.getBlob(outParams[ 0 ][ x ]);
                if (blob == null)
                {
                    writeByte((byte) (-1));
                }
                else
                {
                    writeByte((byte) 0);
                    int sq = blob.hashCode();
                    currentSession.objs.put(sq, blob);
                    writeInt(sq);
                    writeLong(blob.length());
                }
                break;
            case Types.CLOB:
                clob = cs.getClob(outParams[ 0 ][ x ]);
                if (clob == null)
                {
                    writeByte((byte) (-1));
                }
                else
                {
                    writeByte((byte) 0);
                    int sq = clob.hashCode();
                    currentSession.objs.put(sq, clob);
                    writeInt(sq);
                    writeLong(clob.length());
                }
                break;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                // DATE, TIME and TIMESTAMP are all read with getTimestamp and sent as epoch
                // milliseconds.
                java.util.Date m = cs.getTimestamp(outParams[ 0 ][ x ]);
                if (m == null)
                {
                    writeByte((byte) (-1));
                }
                else
                {
                    writeByte((byte) 0);
                    writeLong(m.getTime());
                }
                break;
            default:
                // Unknown type. No value.
                writeByte((byte) (-1));
            }
        }
    }

    /**
     * Reads one tagged value per column, for every column in order, and applies it with the
     * matching update method; the request must carry exactly getColumnCount values.
     */
    private void bindRowValues(ResultSet rs, 
                               final boolean insertRow) 
                               throws SQLException, 
                               IOException
    {

        int x = rs.getMetaData().getColumnCount();
        if (insertRow)
        {
            // Insert mode moves the cursor to the insert row first; code 619 updates the current
            // row in place.
            rs.moveToInsertRow();
        }

        for (int i = 1; i <= x; i++)
        {
            int n = readByte();

            switch (n)
            {
            // -1 clears through updateObject with null, while 23 uses updateNull.
            case -1:
                rs.updateObject(i, null);
                break;

            case 10:
                rs.updateInt(i, readInt());
                break;
            case 11:
                rs.updateByte(i, readByte());
                break;
            case 12:
                rs.updateShort(i, (short) readShort());
                break;
            case 13:
                rs.updateLong(i, readLong());
                break;
            case 14:
                rs.updateFloat(i, readFloat());
                break;
            case 15:
            case 16:
                rs.updateDouble(i, readDouble());
                break;
            // Tags 17 and 25 both become updateString, and 21 and 24 updateBytes, so a Clob or
            // Blob value is written as its content.
            case 17:
            case 25:
                rs.updateString(i, readString());
                break;
            case 18:
                rs.updateDate(i, new Date(readLong()));
                break;
            case 19:
                rs.updateTime(i, new Time(readLong()));
                break;
            case 20:
                rs.updateTimestamp(i, new Timestamp(readLong()));
                break;
            case 21:
            case 24:
                rs.updateBytes(i, readBytes());
                break;
            case 22:
                rs.updateBoolean(i, readBoolean());
                break;
            case 23:
                rs.updateNull(i);
                break;

            // Streams are buffered from the request and their length taken from the array.
            case 26: // Ascii stream
                byte a2[] = readBytes();
                rs.updateAsciiStream(i, new ByteArrayInputStream(a2), a2.length);
                break;

            case 27: // Binary stream
                byte a[] = readBytes();
                rs.updateBinaryStream(i, new ByteArrayInputStream(a), a.length);
                break;

            // Unknown tags leave the column unchanged and read no value.
            default:
                break;
            }
        }
    }

    /**
     * Sends the ids, column names and column types of a ResultSet and keeps
     * it and its metadata for the session.
     */
    private void writeResultSet(ResultSet rs) throws Exception
    {
        if (rs != null)
        {
            // Reply layout: result set id, metadata id, column count, then a name and a
            // java.sql.Types code per column; a lone -1 means no result set.
            int sq = rs.hashCode();
            writeInt(sq);
            ResultSetMetaData rsmd = rs.getMetaData();
            writeInt(rsmd.hashCode());

            int cc = rsmd.getColumnCount();
            writeInt(cc);

            for (int i = 1; i <= cc; i++)
            {
                writeString(rsmd.getColumnName(i));
                writeInt(rsmd.getColumnType(i));
            }

            // Both objects are registered so that ResultSet codes 500-631 and metadata codes
            // 700-720 can address them; codes 505 and 414 lower the count again.
            currentSession.objs.put(sq, rs);
            currentSession.objs.put(rsmd.hashCode(), rsmd);
            currentSession.resultSetCount++;
            return;
        }
        writeInt(-1);
    }

    /**
     * Translates SQL type names to SQL types ints.
     */
    private int sqlTypeOf(String type)
    {
        // Maps a small fixed set of type names, case-insensitively; null or any other name returns
        // 0, the value of Types.NULL.
        if (type != null)
        {
            String tmpType = type.toUpperCase();
            if (tmpType.equals("VARCHAR"))
            {
                return Types.VARCHAR;
            }
            if (tmpType.equals("INTEGER"))
            {
                return Types.INTEGER;
            }
            if (tmpType.equals("DOUBLE"))
            {
                return Types.DOUBLE;
            }
            if (tmpType.equals("DATETIME"))
            {
                return Types.TIMESTAMP;
            }
            if (tmpType.equals("COUNTER"))
            {
                return Types.INTEGER;
            }
            if (tmpType.equals("LONGCHAR"))
            {
                return Types.LONGVARCHAR;
            }
            if (tmpType.equals("BYTE"))
            {
                return Types.TINYINT;
            }
            if (tmpType.equals("SMALLINT"))
            {
                return Types.SMALLINT;
            }
            if (tmpType.equals("REAL"))
            {
                return Types.REAL;
            }
            if (tmpType.equals("CURRENCY"))
            {
                return Types.NUMERIC;
            }
            if (tmpType.equals("BIT"))
            {
                return Types.BIT;
            }
            if (tmpType.equals("LONGBINARY"))
            {
                return Types.LONGVARBINARY;
            }
            if (tmpType.equals("GUID"))
            {
                return Types.OTHER;
            }
        }
        return 0;
    }
}
