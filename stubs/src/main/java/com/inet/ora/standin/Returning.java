/*
 * DML blocks with a RETURNING clause, as the stand-in database server runs them: "begin <insert
 * or update> returning rowid into :n; end;", which the driver's updatable result sets send to
 * insert a row and learn its ROWID. The DML runs on H2 with the other binds in their order, and
 * the OUT bind gets the ROWID text of the last row that the DML touched.
 */
package com.inet.ora.standin;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Returning {

    private static final Pattern BLOCK = Pattern.compile(
            "(?is)\\s*begin\\s+((?:insert|update)\\s.*?)\\s+returning\\s+rowid\\s+into\\s+:\\w+\\s*;\\s*end\\s*;?\\s*");

    private Returning() {
    }

    /** The DML of the block, or null if the block is not a DML with RETURNING ROWID. */
    static String dml(String sql) {
        Matcher m = BLOCK.matcher(sql);
        return m.matches() ? m.group(1) : null;
    }

    /** Runs the DML of the block with one row of binds; returns the OUT value: the ROWID text. */
    static byte[][] run(Connection h2, String dml, Object[] binds) throws Exception {
        String table = Rowids.dmlTable(dml);
        String rowid = null;
        try (PreparedStatement statement = h2.prepareStatement(
                "SELECT * FROM FINAL TABLE (" + Session.toJdbc(Rowids.rewrite(dml)) + ")")) {
            int p = 0;
            for (Object bind : binds) {
                if (bind == null) {
                    statement.setNull(++p, Types.VARCHAR);
                } else if (!(bind instanceof Calls.Out)) {
                    statement.setObject(++p, Lobs.of(h2).bindable(bind));
                }
            }
            try (ResultSet changed = statement.executeQuery()) {
                while (changed.next()) {
                    int[] parts = Rowids.find(h2, table, changed);
                    rowid = parts == null ? rowid : Rowids.encode(parts[0], parts[1], parts[2], parts[3]);
                }
            }
        }
        List<byte[]> outs = new ArrayList<>();
        for (Object bind : binds) {
            if (bind instanceof Calls.Out) {
                outs.add(rowid == null ? new byte[0] : rowid.getBytes(StandardCharsets.UTF_8));
            }
        }
        return outs.toArray(new byte[0][]);
    }
}
