package com.almeren.client.android;

import android.content.ContentValues;

/**
 * Table contract for the sensor data records ({@link SensorRecord}).
 */
class SensorDataTable extends TableContract {
    
    /**
     * Constructor for Sensor table contract.
     */
    public SensorDataTable(String agentName, String accountName) {
        super(agentName, accountName, "sensorData");
    }

    @Override
    public ContentValues toContentValues(JsonEntity entity) {
        // Any entity that is not a SensorRecord fails here with a ClassCastException.
        SensorRecord sensor = (SensorRecord) entity;
        ContentValues values = new ContentValues();
        values.put("type", sensor.getType());
        values.put("attribute", sensor.getAttributesString());
        values.put("time", sensor.getTime());
        // Every inserted row starts with sync set to SQL NULL.
        values.put("sync", (Integer) null);
        return values;
    }

    /**
     * Builds the create statement for the sensor data table.
     * 
     * @return the table schema
     */
    @Override
    public String buildSchema() {
        // The attribute column holds the JSON string from getAttributesString. The sync column has
        // no NOT NULL, which lets every insert leave it NULL.
        return createTable(getTableName())
                .addColumn(getIdColumn(), "INTEGER", "PRIMARY KEY", "AUTOINCREMENT")
                .addColumn("type", "STRING", "NOT NULL")
                .addColumn("attribute", "BLOB")
                .addColumn("time", "INTEGER", "NOT NULL")
                .addColumn("sync", "INTEGER")
                .toString();
    }
}
