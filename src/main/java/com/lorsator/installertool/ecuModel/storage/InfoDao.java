/*
 * Reads and writes the SQLite table id, whose columns are the uid (id), ecu_id and an integer
 * visible flag. Each method that touches the database opens it through InfoDbHelper into the
 * shared database field and closes it before returning, so calls on one instance must not overlap.
 * Writes use REPLACE keyed on the uid, and query results come back as maps sorted numerically by
 * the sort helpers.
 */
package com.lorsator.installertool.ecuModel.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfoDao {
    private InfoDbHelper dbHelper;
    private SQLiteDatabase database;

    public InfoDao(Context context) {
        this.dbHelper = new InfoDbHelper(context);
    }

    /**
     * Each map needs uid, ecu_id and visible. REPLACE drops any row that has the same uid, so when
     * uids repeat only the last map's values remain. A null ecu_id or visible throws, and visible
     * must parse as an integer.
     */
    public void replaceRecords(List<Map<String, Object>> listMap) {
        database = dbHelper.getWritableDatabase();
        for (int i = 0; i < listMap.size(); i++) {
            database.execSQL("replace into id (id, ecu_id,visible) values (?, ?, ?)", new Object[]{String.valueOf(listMap.get(i).get("uid")), listMap.get(i).get("ecu_id").toString(), Integer.valueOf(listMap.get(i).get("visible").toString())});
        }
        database.close();
    }

    public boolean canInsert(List<Map<String, Object>> listMap) {
        database = dbHelper.getWritableDatabase();//開啟資料庫
        // Only the first map's uid and ecu_id are checked, so the list must not be empty.
        Cursor cursor = database.rawQuery("select * from id where id= ?", new String[]{String.valueOf(listMap.get(0).get("uid"))});
        if (null != cursor) {
            //每一次的迴圈都會讀取一筆資料直到結束
            while (cursor.moveToNext()) {
                // Column 1 is ecu_id and column 2 is visible. For example, a stored row (uid, "A",
                // 1) blocks a map whose ecu_id is "A" but not one whose ecu_id is "B". A row with
                // visible 2 blocks any ecu_id, and visible 0 never blocks.
                if ((String.valueOf(cursor.getInt(2)).equals("1") && String.valueOf(cursor.getString(1)).equals(String.valueOf(listMap.get(0).get("ecu_id"))))
                        || String.valueOf(cursor.getInt(2)).equals("2")) {
                    database.close();
                    return false;
                }
            }
        }
        database.close();
        return true;
    }

    public void sortByUid(List<Map<String, Object>> listMap) {
        Collections.sort(listMap, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                // The uids are parsed as Long, so a non-numeric uid throws NumberFormatException.
                return Long.valueOf(String.valueOf(o1.get("uid"))).compareTo(Long.valueOf(String.valueOf(o2.get("uid"))));
            }
        });
    }

    public void sortByEcuId(List<Map<String, Object>> listMap) {
        Collections.sort(listMap, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                return Long.valueOf(String.valueOf(o1.get("ecu_id"))).compareTo(Long.valueOf(String.valueOf(o2.get("ecu_id"))));
            }
        });
    }

    public List<Map<String, Object>> queryRecords(String ecu_id, String type) {
        List<Map<String, Object>> con_listMap = new ArrayList<>();//visible為1的記錄
        List<Map<String, Object>> not_listMap = new ArrayList<>();//其他記錄

        database = dbHelper.getWritableDatabase();
        // Runs before every query, so rows stored with a null ecu_id become "000000000000" and can
        // be matched by the filters below.
        database.execSQL("update id set ecu_id = ? where ecu_id is null", new Object[]{"000000000000"});// 將null的ecu_id補為000000000000

        Cursor cursor = null;
        if (type.equals("delete")) {//查詢visible為0的資料
            cursor = database.rawQuery("select * from id where visible=0", null);
        } else if (type.equals("display")) {//顯示目前ecu與visible為2的資料
            cursor = database.rawQuery("select * from id where (visible = 1 and ecu_id = ?) or visible = 2", new String[]{ecu_id});
        } else if (type.equals("display_noecuid")) {//顯示visible為2的資料
            cursor = database.rawQuery("select * from id where visible =2 ", null);
        } else if (type.equals("display_alluid")) {//顯示全部資料
            cursor = database.rawQuery("select * from id", null);
        } else if (type.substring(0, 7).equals("history")) {//顯示歷代資料
            String uid_History = type.substring(7, 19);
            cursor = database.rawQuery("select * from id where ecu_id = ? ", new String[]{uid_History});
        } else if (type.equals("from_ecu")) {//查詢ecu資料
            cursor = database.rawQuery("select * from id where visible = 1 and ecu_id = ?", new String[]{ecu_id});
        }

        // A type that matches no branch leaves the cursor null and gives an empty list. Each map
        // holds only uid and visible, both as strings.
        if (null != cursor) {
            while (cursor.moveToNext()) {
                if (String.valueOf(cursor.getInt(2)).equals("1")) {
                    Map<String, Object> result_map = new HashMap<>();
                    result_map.put("uid", cursor.getString(0));
                    result_map.put("visible", String.valueOf(cursor.getInt(2)));
                    con_listMap.add(result_map);
                } else {
                    Map<String, Object> result_map = new HashMap<>();
                    result_map.put("uid", cursor.getString(0));
                    result_map.put("visible", String.valueOf(cursor.getInt(2)));
                    not_listMap.add(result_map);
                }
            }
            cursor.close();
        }
        //排序
        sortByUid(not_listMap);
        sortByUid(con_listMap);
        // Rows with visible 1 come first and all other rows follow, each group ordered by uid.
        con_listMap.addAll(not_listMap);
        database.close();
        return con_listMap;
    }

    public List<Map<String, Object>> listEcuIds() {
        List<Map<String, Object>> listMap = new ArrayList<>();
        database = dbHelper.getWritableDatabase();//開啟資料庫
        Cursor cursor = database.rawQuery("select distinct ecu_id from id", null);

        if (null != cursor) {
            //每一次的迴圈都會讀取一筆資料直到結束
            while (cursor.moveToNext()) {
                // Skips empty ecu_id values, and each value kept must parse as a Long for the sort
                // that follows.
                if (!String.valueOf(cursor.getString(0)).equals("")) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("ecu_id", String.valueOf(cursor.getString(0)));
                    listMap.add(map);
                }
            }
            cursor.close();
        }
        sortByEcuId(listMap);
        database.close();
        return listMap;
    }


    /**
     * 寫入及取代uid
     */
    public void replaceRecordStrings(List<Map<String, Object>> listMap) {
        database = dbHelper.getWritableDatabase();//開啟資料庫
        //執行SQL指令，新增資料
        for (int i = 0; i < listMap.size(); i++) {
            // Unlike replaceRecords, String.valueOf turns a null ecu_id into the text "null"
            // instead of throwing.
            database.execSQL("replace into id (id, ecu_id,visible) values (?, ?, ?)", new Object[]{String.valueOf(listMap.get(i).get("uid")), String.valueOf(listMap.get(i).get("ecu_id")), Integer.valueOf(String.valueOf(listMap.get(i).get("visible")))});
        }
        database.close();
    }


    public void updateVisibility(String uid, int typeNow, int typeNew) {
        database = dbHelper.getWritableDatabase();
        database.execSQL("update id set ecu_id = ? where ecu_id is null", new Object[]{"000000000000"});
        // The uid argument is matched against ecu_id, so for example ("000000000000", 1, 0) sets
        // every visible-1 row of that ECU to 0, including rows filled in from null just above.
        database.execSQL("update id set visible = ? where visible = ? and ecu_id = ?", new Object[]{typeNew, typeNow, uid});//sql參數內容
        database.close();
    }

}
