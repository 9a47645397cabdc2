package com.inet.ora;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

/**
 * A read-only, scrollable result set over rows held in memory, as the database metadata builds
 * them (client info properties, pseudo columns): named VARCHAR columns and rows of Object values
 * added with addRow. Like Ora2TableResultSet it forwards every ResultSet call to an inner result
 * set, here a CachedRowSet that holds the rows; close only closes it.
 */
final class InMemoryResultSet extends Ora2TableResultSet
{
    /**
     * Creates an empty result set with the given column names.
     */
    InMemoryResultSet( String[] columnNames )
    {
        try
        {
            CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
            RowSetMetaDataImpl metaData = new RowSetMetaDataImpl();
            metaData.setColumnCount( columnNames.length );
            for( int i = 0; i < columnNames.length; i++ )
            {
                metaData.setColumnName( i + 1, columnNames[i] );
                metaData.setColumnLabel( i + 1, columnNames[i] );
                metaData.setColumnType( i + 1, Types.VARCHAR );
                metaData.setNullable( i + 1, ResultSetMetaData.columnNullable );
            }
            rows.setMetaData( metaData );
            rows.setConcurrency( ResultSet.CONCUR_READ_ONLY );
            resultSet = rows;
        }
        catch( SQLException e )
        {
            throw OraResultSet.sneakyThrow( e );
        }
    }

    /**
     * Appends a row, one value per column; the cursor is then before the first row.
     */
    void addRow( Object[] row )
    {
        CachedRowSet rows = (CachedRowSet)resultSet;
        try
        {
            rows.setConcurrency( ResultSet.CONCUR_UPDATABLE );
            rows.last();
            rows.moveToInsertRow();
            for( int i = 0; i < row.length; i++ )
            {
                rows.updateObject( i + 1, row[i] );
            }
            rows.insertRow();
            rows.moveToCurrentRow();
            rows.setConcurrency( ResultSet.CONCUR_READ_ONLY );
            rows.beforeFirst();
        }
        catch( SQLException e )
        {
            throw OraResultSet.sneakyThrow( e );
        }
    }

    /**
     * There is no table to drop.
     */
    public void close() throws SQLException
    {
        resultSet.close();
    }
}
