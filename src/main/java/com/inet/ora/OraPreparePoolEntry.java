package com.inet.ora;

import java.sql.SQLException;

/**
 * OraPreparePoolEntry capsules prepared statement cursor and statement objects.
 * The pool control the consistent use of the cursors.
 */
public class OraPreparePoolEntry {

    /**
     * cursor used to execute the sql statement.
     */
    private int cursorId = -1;

    /**
     * sql statement.
     */
    private String sqlText;

    /**
     * the sql/java type of the bind/define variables.
     */
    private int[] bindTypes;

    /**
     * the connection to the data base
     */
    private OraConnection connection;

    /**
     * type of the sql statement.
     */
    private int statementType = -1;

    /**
     * flags indicated attributes of the sql statement.
     */
    private long flags = 0;

    /**
     * Description of the columns.
     */
    private OraColumnDescription columnDescription;

    /**
     * last access time
     */
    private long lastUsed;

    /**
     * in use
     */
    private boolean inUse;

    /**
     * temporary cursor
     */
    private boolean temporary;

    /**
     * was the object finalized
     */
    private boolean finalized;

    /**
     * linked entry
     */
    OraPreparePoolEntry linkedEntry;

    /**
     * Get or create the OraPreparePoolEntry entry for the sql statement.
     * 
     * @param connection
     *            connection
     * @param sqlText
     *            sql statement
     * @param parameters
     *            describes the type of the bind variables
     * @return the statement cursor entry - could be a new entry or an entry from the pool
     * @throws Exception
     *             if an error happens
     */
    static OraPreparePoolEntry prepare(OraConnection connection, String sqlText, OraParameters parameters)
            throws Exception {
        // Finalized entries are returned to the pools before the lookup, so their cursors can be
        // found and reused here.
        closePendingCursors(connection);
        // The bind types are part of the pool key, so the same SQL with different parameter types
        // gets its own cursor.
        int[] types = buildBindTypes(connection, parameters);
        OraPreparePoolEntry entry = connection.preparePool.find(sqlText, types);
        if (entry != null) {
            // Both flags are read under the entry lock, because trimPool and clearPool close idle
            // entries under the same lock.
            synchronized (entry) {
                if (!entry.inUse && entry.cursorId != -1) {
                    entry.inUse = true;
                    // finalize runs at most once per object, so a finalized entry handed out again
                    // could never queue its cursor for closing. Its cursor and parse results move
                    // to a fresh entry, which is put in the pool in its place.
                    if (entry.finalized) {
                        OraPreparePoolEntry nEntry = new OraPreparePoolEntry(connection, sqlText, types);
                        nEntry.cursorId = entry.cursorId;
                        nEntry.columnDescription = entry.columnDescription;
                        nEntry.statementType = entry.statementType;
                        nEntry.flags = entry.flags;
                        nEntry.inUse = true;
                        connection.preparePool.put(nEntry);
                        entry = nEntry;
                    }
                    if (connection.logger.isLoggingEnabled()) {
                        connection.logger.log(connection, "cursor #" + entry.cursorId + " get from the prepare pool");
                    }
                    return entry;
                }
            }
        }
        // No idle entry with an open cursor matched, so a new cursor is allocated and parsed.
        entry = new OraPreparePoolEntry(connection, sqlText, types);
        entry.inUse = true;
        entry.parseStatement(); // parse and put in the pool if
        // possible
        return entry;
    }

    /**
     * Constructor
     */
    private OraPreparePoolEntry(OraConnection connection, String sqlText, int[] bindTypes) throws SQLException {
        this.sqlText = sqlText;
        this.connection = connection;
        this.bindTypes = bindTypes;
    }

    /**
     * Packs each parameter into one int for the pool key. The SQL type goes in the low bits and
     * getType is shifted left by 16. The sign bit is set when the length exceeds 4000, or 1333
     * (4000 / 3) with a multi-byte charset. Example: SQL type 12, type 3 and length 2000 on a
     * multi-byte charset give 12 | (3 << 16) = 196620, plus Integer.MIN_VALUE because 2000 > 1333.
     */
    private static int[] buildBindTypes(OraConnection connection, OraParameters parameters) throws SQLException {
        int[] oraBindTypes = new int[parameters.params.length];
        for (int i = 0; i < oraBindTypes.length; i++) {
            oraBindTypes[i] = parameters.getSqlType(i) | (parameters.getType(i) << 16)
                    | (parameters.getLength(i) > (4000 / (connection.multiByteCharset ? 3 : 1)) ? Integer.MIN_VALUE : 0);
        }
        return oraBindTypes;
    }

    /**
     * Get or create a cursor from the pool.
     * 
     * @return the statement cursor entry - could be a new entry or an entry from the pool
     * @throws Exception
     *             if an error happens
     */
    static OraPreparePoolEntry takeFromPool(OraConnection connection) throws Exception {
        closePendingCursors(connection);
        synchronized (connection.cursorPool) {
            int length;
            // Takes from the end, so the most recently returned cursor is reused first. Entries
            // whose cursor was already closed are dropped.
            while ((length = connection.cursorPool.size()) > 0) {
                OraPreparePoolEntry oraSCP = (OraPreparePoolEntry) connection.cursorPool.remove(length - 1);
                if (oraSCP.cursorId != -1) {
                    return oraSCP;
                }
            }
        }
        // The pool is empty, so this returns a new entry with a newly opened cursor and no
        // statement text.
        return new OraPreparePoolEntry(connection);
    }

    /**
     * Constructor
     */
    private OraPreparePoolEntry(OraConnection connection) throws Exception {
        closePendingCursors(connection);
        this.connection = connection;
        allocateCursor();
    }

    /**
     * Wraps an existing cursor without parsing. sqlText stays null, so returnToPool treats it as a
     * cursor-only entry and closes it when temporary.
     */
    OraPreparePoolEntry(OraConnection connection, int cursorId, boolean temporary) throws Exception {
        this.connection = connection;
        this.cursorId = cursorId;
        this.temporary = temporary;
    }

    /**
     * Get the attributes of the sql statement.
     * 
     * @return the flags
     */
    final long getFlags() {
        return flags;
    }

    /**
     * returns the cursor id.
     */
    final int getCursorId() {
        return cursorId;
    }

    /**
     * Get the type of the sql statement.
     * 
     * @return the statementType
     */
    final int getStatementType() {
        return statementType;
    }

    /**
     * Get the column description, depended on {@link #statementType}.
     * 
     * @return the columns description. It is <code>null</code> if no description is present.
     * @see #statementType
     */
    final OraColumnDescription getColumnDescription() throws SQLException {
        // The description is fetched once, lazily, and only for statement type 3. For other types
        // the cached value is returned, which is null unless it was set.
        if (columnDescription == null && statementType == 3) {
            columnDescription = connection.describeCursor(cursorId);
        }
        return columnDescription;
    }

    /**
     * Free the entry in the cursor pool.
     */
    final void release() {
        // Only removes the entry from the prepare pool; the cursor stays open.
        connection.preparePool.remove(this);
    }

    /**
     * Returns the cursor in the pool.
     * 
     * @exception Exception
     *                if an error happens
     */
    final void returnToPool() throws Exception {
        if (connection.logger.isLoggingEnabled() && cursorId != -1) {
            connection.logger.log(connection, "cursor #" + cursorId + " return to the pool (" + sqlText + ')');
        }
        OraPreparePoolEntry entry;
        // Entries without statement text are never keyed in the prepare pool; they go to the plain
        // cursor pool.
        if (sqlText == null) {
            // result set or temporary cursor
            if (temporary) {
                closeCursor();
                return; // no statement - no pool
            }
            inUse = false;
            if (cursorId != -1) {
                // Same rule as in prepare: a finalized object is not finalized again, so the
                // cursor is handed to a fresh entry and cleared here.
                if (finalized) {
                    // cursor from the finalization queue
                    connection.cursorPool.addElement(new OraPreparePoolEntry(connection, cursorId, temporary));
                    cursorId = -1;
                } else {
                    connection.cursorPool.addElement(this);
                }
            }
            // Returning a cursor of statement type 15 closes every idle prepared statement.
            if (statementType == 15) {
                // close all unused prepared statements of the pool
                clearPool();
            }
        } else {
            // prepared statement
            entry = connection.preparePool.find(sqlText, bindTypes);
            // Only one entry per SQL text and bind types is kept. A duplicate closes its own
            // cursor instead of being pooled.
            if (entry == null) {
                connection.preparePool.put(this);
                entry = this;
            }
            if (entry != this) {
                // another entry for the same statement is already pooled
                closeCursor();
                return;
            }
            // inUse is cleared only after the entry is in the pool. lastUsed is the base for the
            // idle time in trimPool.
            inUse = false;
            lastUsed = System.currentTimeMillis();
        }
        // trim
        trimPool(true);
    }

    /**
     * Clear the pool. All prepared statements that are not in use are removed and their cursors closed.
     */
    final void clearPool() {
        connection.logger.log(connection, "PreparedStatement pool is cleared.");
        PreparePoolIterator ite = connection.preparePool.iterator();
        for (OraPreparePoolEntry poolEntry = ite.next(); poolEntry != null; poolEntry = ite.next()) {
            // test if the connection is meanwhile closed
            if (connection.closed) {
                // Stops at once when the connection is closed; the remaining cursors go away with
                // it.
                break;
            }
            // Errors are swallowed per entry, so one failing close does not stop the rest from
            // being cleared.
            try {
                synchronized (poolEntry) {
                    // inUse is checked under the entry lock, the same lock prepare takes before
                    // handing the entry out.
                    if (!poolEntry.inUse) {
                        connection.preparePool.remove(poolEntry);
                        poolEntry.closeCursor();
                    }
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Trim the cursor pool. This test if the cursor are available for a long time or the pool is
     * larger than allowed.
     * 
     * @param onRelease
     *            if the trim is set after the release of a cursor
     */
    final void trimPool(boolean onRelease) {
        // test if the trimming for statement is disabled
        long valid = -connection.cursorIdleTimeout;
        // A cursorIdleTimeout of zero or less gives valid >= 0 and disables trimming on release.
        // An explicit trim (onRelease false) still runs.
        if (valid >= 0 && onRelease) {
            return;
        }
        // do not trim more often than each second
        long currentTime = System.currentTimeMillis();
        // Trims triggered by a release are limited to one per second per connection; explicit
        // trims always run.
        if (currentTime < connection.lastTrimTime + 1000 && onRelease) {
            return;
        }
        connection.lastTrimTime = currentTime;
        // last used cursor - valid if no other cursor is valid
        OraPreparePoolEntry oldest = null;
        // entries last used before this time are closed
        valid += currentTime;
        // valid is now the cutoff currentTime - cursorIdleTimeout. With a timeout of 60000 ms,
        // idle entries last used over a minute ago are closed. With a timeout of zero, an explicit
        // trim closes every idle entry last used before now.
        PreparePoolIterator ite = connection.preparePool.iterator();
        for (OraPreparePoolEntry poolEntry = ite.next(); poolEntry != null; poolEntry = ite.next()) {
            // test if the connection is meanwhile closed
            if (connection.closed) {
                return;
            }
            try {
                if (!poolEntry.inUse) {
                    // Checked first without the lock, then again under it, since prepare may take
                    // the entry in between.
                    if (poolEntry.lastUsed < valid) {
                        // cursor is old and not in use - close it
                        synchronized (poolEntry) {
                            if (!poolEntry.inUse && poolEntry.lastUsed < valid) {
                                connection.preparePool.remove(poolEntry);
                                poolEntry.closeCursor();
                            }
                        }
                    } else if (oldest == null || oldest.lastUsed > poolEntry.lastUsed) {
                        // oldest tracks the least recently used idle entry that survived the
                        // timeout; it is the fallback victim below.
                        oldest = poolEntry;
                    }
                }
            } catch (SQLException e) {
                // is the connection closed
                if (!e.getSQLState().equals("08S01")) {
                    // SQLState 08S01, which OraSQLException gives for I/O failures, means the
                    // connection is gone, so it is not logged.
                    connection.logger.logStackTrace(e);
                }
            } catch (Throwable e) {
                connection.logger.logStackTrace(e);
            }
        }
        try {
            // An explicit trim closes exactly one more cursor to make room. It takes one from the
            // cursor pool if that holds more than 2, else the oldest idle prepared statement, else
            // any pooled cursor.
            if (!onRelease) {
                // take an entry from the cursor cache first
                if (connection.cursorPool.size() > 2) {
                    synchronized (connection.cursorPool) {
                        ((OraPreparePoolEntry) connection.cursorPool.remove(0)).closeCursor();
                    }
                } else if (oldest != null) {
                    synchronized (oldest) {
                        if (!oldest.inUse) {
                            connection.preparePool.remove(oldest);
                            oldest.closeCursor();
                        }
                    }
                } else {
                    // take an empty entry from the cursor cache, because
                    // the prepared statements are all in use
                    synchronized (connection.cursorPool) {
                        if (connection.cursorPool.size() > 0) {
                            ((OraPreparePoolEntry) connection.cursorPool.remove(0)).closeCursor();
                        }
                    }
                }
            } else {
                // On release, a cursor is closed only when the cursor pool holds more than 5 and
                // the total reaches half of maxCursors.
                if (connection.cursorPool.size() <= 5) {
                    // small cursor-pool - no trim while release
                    return;
                }
                int dataCount = connection.cursorPool.size() + connection.preparePool.size();
                // maxCursors 0 means no limit. Example: maxCursors 300 with 150 pooled cursors
                // gives 300 > 300 false, so one is closed; with 149 pooled, all are kept. Index 0
                // is the oldest pooled cursor, since allocation takes from the end.
                if (connection.maxCursors == 0 || connection.maxCursors > (dataCount * 2)) {
                    // cursor limit not reached - no trim while release
                    return;
                }
                // take an entry from the cursor cache, because it is the
                // first
                synchronized (connection.cursorPool) {
                    ((OraPreparePoolEntry) connection.cursorPool.remove(0)).closeCursor();
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Calculate the attributes of the sql statement.
     * 
     * @exception Exception
     *                if an error happens
     */
    private void parseStatement() throws Exception {
        // On any failure the cursor is closed before rethrowing, so a failed parse does not keep
        // it open.
        try {
            allocateCursor();
            statementType = connection.parse(cursorId, connection.encode(sqlText));
            flags = 32L;
            flags |= (statementType == 47 ? 1024L : 32768L);
            if (bindTypes.length != 0) {
                flags |= 8L;
            }
            // Only these statement types are pooled. For the others sqlText is cleared, so
            // returnToPool puts the bare cursor in the cursor pool.
            switch (statementType) {
            case 2:
            case 3:
            case 6:
            case 7:
            case 47:
                // put the statement in the pool and re-use it
                break;
            default:
                // other statement types are not pooled
                sqlText = null;
                return;
            }
        } catch (Exception e) {
            closeCursor();
            throw e;
        }
        // Put into the pool only after a successful parse, so a failed statement never becomes
        // findable.
        connection.preparePool.put(this);
    }

    /**
     * Closing the pool entry cursor.
     */
    private void closeCursor() throws Exception {
        // Closing twice does nothing.
        if (cursorId == -1) {
            return;
        }
        int oldCursor = cursorId;
        // cursorId is cleared before the server call. Even if the close fails, this entry never
        // closes or hands out that cursor again, and finalize does not queue it.
        cursorId = -1;
        if (!connection.closed) {
            connection.closeCursor(oldCursor);
        }
    }

    /**
     * Allocate a cursor from pool, or create a new one, if no cursor are available in the pool.
     */
    private void allocateCursor() throws Exception {
        synchronized (connection.cursorPool) {
            int length;
            // Takes from the end, the most recently returned cursor. The donor's cursorId is
            // cleared so it cannot also close or reuse the cursor when it is finalized.
            while ((length = connection.cursorPool.size()) > 0) {
                OraPreparePoolEntry oraSCP = (OraPreparePoolEntry) connection.cursorPool.remove(length - 1);
                cursorId = oraSCP.cursorId;
                oraSCP.cursorId = -1;
                if (cursorId != -1) {
                    // cursor from the cursor-pool
                    if (connection.logger.isLoggingEnabled()) {
                        connection.logger.log(connection, "cursor #" + cursorId + " get from the cursor pool");
                    }
                    return;
                }
            }
        }
        // if possible trim the pool before allocate a new cursor
        int cursorCount = connection.cursorPool.size() + connection.preparePool.size();
        // Trims when the pooled cursors reach half of maxCursors, for example 100 pooled with
        // maxCursors 200. A value of 0 means no limit.
        if (connection.maxCursors != 0 && connection.maxCursors <= (cursorCount * 2)) {
            // trim before allocation - the limit has nearly reached
            trimPool(false);
        }
        try {
            cursorId = connection.openCursor();
            return;
        } catch (SQLException e) {
            // On error code 1000, the cursor limit named in the comment below, there is one retry
            // after trimming. Any other error, or a second failure, propagates.
            if (e.getErrorCode() == 1000) {
                // no more cursors available - try to repair
                if (cursorCount == 0) {
                    // let the garbage collector finalize unused entries and close their cursors
                    for (int j = 0; j < 100; j++) {
                        // With nothing pooled to close, up to 100 rounds of collection and a 1 ms
                        // sleep give finalized entries a chance to return their cursors. The loop
                        // stops once the pools grow.
                        System.gc();
                        Thread.sleep(1);
                        closePendingCursors(connection);
                        if (cursorCount < (connection.cursorPool.size() + connection.preparePool.size())) {
                            break;
                        }
                    }
                }
                // trimPool(false) closes one pooled cursor to free room for the retry.
                trimPool(false);
                cursorId = connection.openCursor();
                return;
            }
            throw e;
        }
    }

    /**
     * Finalize a cursor used by the pool entry.
     */
    public void finalize() {
        // Runs on the finalizer thread, so the cursor is not closed here. The entry is queued, and
        // closePendingCursors returns it to a pool on the next connection access. All exceptions
        // are swallowed.
        try {
            finalized = true;
            if (cursorId != -1) {
                // close the cursor in a connection thread - guarantee that
                // the
                // operation can be made
                connection.finalizedEntries.addElement(this);
            }
            // remove the cursor from the pool, because no cursor
            // reference is available anymore
            if (connection.preparePool != null) {
                synchronized (connection.preparePool) {
                    // Removed only when this exact object is the pooled entry for its key, not
                    // merely an equal one.
                    if (connection.preparePool.find(sqlText, bindTypes) == this) {
                        connection.preparePool.remove(this);
                        return;
                    }
                }
            }
            if (connection.cursorPool != null) {
                synchronized (connection.cursorPool) {
                    for (int i = connection.cursorPool.size() - 1; i >= 0; i--) {
                        if (connection.cursorPool.elementAt(i) == this) {
                            connection.cursorPool.removeElementAt(i);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Method to close all pending entries with nonclosed cursors. The method is called before any access to the connection
     * content.
     * 
     * @param connection
     *            the cursor pool connection
     */
    static void closePendingCursors(OraConnection connection) throws Exception {
        // The size is checked without the lock as a fast path, then again under it, because other
        // threads drain the same queue.
        while (connection.finalizedEntries.size() > 0) {
            OraPreparePoolEntry poolEntry;
            synchronized (connection.finalizedEntries) {
                if (connection.finalizedEntries.size() == 0) {
                    break;
                }
                poolEntry = (OraPreparePoolEntry) connection.finalizedEntries.elementAt(0);
                connection.finalizedEntries.removeElementAt(0);
            }
            // Entries whose cursor was cleared in the meantime are just dropped.
            if (poolEntry.cursorId != -1) {
                connection.logger.log(connection, "finalize cursor #" + poolEntry.cursorId);
                try {
                    // Runs outside the queue lock, so server calls do not block finalize from
                    // queuing more entries.
                    poolEntry.returnToPool();
                } catch (SQLException e) {
                    // is the connection closed
                    if (!e.getSQLState().equals("08S01")) {
                        connection.logger.logStackTrace(e);
                    }
                } catch (Throwable e) {
                    connection.logger.logStackTrace(e);
                }
            }
        }
    }

    /**
     * A pool entry is the same if the sql statement and bind types are equal.
     * 
     * @see Object#equals(Object)
     */
    public boolean equals(Object obj) {
        // Equality is by SQL text and bind types only, not by cursor. The prepare pool finds the
        // entry for a statement this way.
        if (obj instanceof OraPreparePoolEntry) {
            OraPreparePoolEntry other = (OraPreparePoolEntry) obj;
            return matches(other.sqlText, other.bindTypes);
        }
        return false;
    }

    /**
     * Get the hashCode dependend on the sql statement - needed, because of 'equals'.
     * 
     * @return sqlText.hashCode()
     */
    public int hashCode() {
        // Consistent with equals, which requires equal sqlText. Entries without statement text
        // throw NullPointerException here.
        return sqlText.hashCode();
    }

    /**
     * A pool entry is the same if the sql statement and bind types are equal.
     */
    final boolean matches(String sqlText, int[] bindTypes) {
        // Any exception, for example when this entry has no sqlText, counts as no match.
        try {
            if (!this.sqlText.equals(sqlText)) {
                return false;
            }
            // Null bind types match only null.
            if ((this.bindTypes == null) ^ (bindTypes == null)) {
                return false;
            }
            if (this.bindTypes != null) {
                int length;
                if ((length = this.bindTypes.length) != bindTypes.length) {
                    return false;
                }
                for (int i = 0; i < length; i++) {
                    if (this.bindTypes[i] != bindTypes[i]) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
