/*
 * Stores and reads ParkingObjectDetail rows in the parking_object_detail SQLite table through the
 * Room database passed to the constructor. The constructor prepares three reusable statements
 * once: an insert-or-replace, a delete by object_id, and a delete of every row. The write methods
 * run these, or SQL built per call for id lists, each inside its own transaction. The two read
 * methods return LiveData that re-runs its SELECT whenever Room's invalidation tracker reports a
 * change to parking_object_detail, so writes made here reach observers without further calls.
 * Booleans travel as 1 or 0 and nullable strings as SQL NULL in both directions.
 */
package com.welratec.logytrak.data.roomdatabase;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ParkingObjectDetailDao_Impl implements ParkingObjectDetailDao {
  // Database that every statement and transaction below runs against; shared by all methods of
  // this DAO.
  private final RoomDatabase __db;

  // Compiled once and reused by insertParkingObjectDetail; binds all seven columns of an entity in
  // column order.
  private final EntityInsertionAdapter<ParkingObjectDetail> __insertionAdapterOfParkingObjectDetail;

  // Removes the single row whose object_id matches the passed entity; its other fields play no
  // part.
  private final EntityDeletionOrUpdateAdapter<ParkingObjectDetail> __deletionAdapterOfParkingObjectDetail;

  // One compiled statement for deleteData, which must be acquired before each use and released
  // after it so it can be reused.
  private final SharedSQLiteStatement __preparedStmtOfDeleteData;

  public ParkingObjectDetailDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfParkingObjectDetail = new EntityInsertionAdapter<ParkingObjectDetail>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that clashes with an existing key overwrite it instead of
        // failing, so inserting the same object twice leaves one row with the newer values.
        return "INSERT OR REPLACE INTO `parking_object_detail` (`object_id`,`object_name`,`parking_status`,`violate_status`,`lat`,`lon`,`imei_no`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ParkingObjectDetail value) {
        // Placeholder numbers follow the column list in the query, 1 for object_id through 7 for
        // imei_no; reordering one side without the other writes values into the wrong columns.
        stmt.bindLong(1, value.getObjectId());
        if (value.getObjectName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getObjectName());
        }
        final int _tmp;
        // Booleans are stored as integers, true as 1 and false as 0; getParkedObjectViolate relies
        // on exactly 1 meaning a violation.
        _tmp = value.isParkingStatus() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isViolateStatus() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        stmt.bindDouble(5, value.getLat());
        stmt.bindDouble(6, value.getLon());
        if (value.getImeiNo() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getImeiNo());
        }
      }
    };
    this.__deletionAdapterOfParkingObjectDetail = new EntityDeletionOrUpdateAdapter<ParkingObjectDetail>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `parking_object_detail` WHERE `object_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ParkingObjectDetail value) {
        // Only the id is bound, so any object carrying the right objectId is enough to delete its
        // row.
        stmt.bindLong(1, value.getObjectId());
      }
    };
    this.__preparedStmtOfDeleteData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM parking_object_detail";
        return _query;
      }
    };
  }

  @Override
  public long insertParkingObjectDetail(final ParkingObjectDetail parkingObjectDetail) {
    // Rejects calls made inside a suspending transaction, which this blocking method cannot join.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfParkingObjectDetail.insertAndReturnId(parkingObjectDetail);
      // Without this mark endTransaction rolls the insert back, so an exception in the adapter
      // leaves the table unchanged.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteParkingObjectDetail(final ParkingObjectDetail parkingObjectDetail) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows removed, 0 when no row has that object_id.
      _total +=__deletionAdapterOfParkingObjectDetail.handle(parkingObjectDetail);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteData() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteData.acquire();
    __db.beginTransaction();
    try {
      // Returns how many rows were removed; 0 on an already empty table.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released in finally, after the transaction ends, so the shared statement goes back for
      // reuse even when the delete throws.
      __preparedStmtOfDeleteData.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ParkingObjectDetail>> getAllParkingObjectDetails() {
    final String _sql = "SELECT * FROM parking_object_detail";
    // The query object is held by the callable below and reused on every re-run, so it is released
    // only when that callable is finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observes parking_object_detail only, and the false flag runs each re-query outside a
    // transaction; the callable runs on Room's query executor while the LiveData is active, not on
    // the caller's thread.
    return __db.getInvalidationTracker().createLiveData(new String[]{"parking_object_detail"}, false, new Callable<List<ParkingObjectDetail>>() {
      @Override
      public List<ParkingObjectDetail> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run; a missing column throws instead
          // of reading a wrong index.
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "object_id");
          final int _cursorIndexOfObjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "object_name");
          final int _cursorIndexOfParkingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "parking_status");
          final int _cursorIndexOfViolateStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "violate_status");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
          final int _cursorIndexOfImeiNo = CursorUtil.getColumnIndexOrThrow(_cursor, "imei_no");
          // An empty table yields an empty list, never null.
          final List<ParkingObjectDetail> _result = new ArrayList<ParkingObjectDetail>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ParkingObjectDetail _item;
            final int _tmpObjectId;
            _tmpObjectId = _cursor.getInt(_cursorIndexOfObjectId);
            final String _tmpObjectName;
            // NULL text reads back as Java null, matching how bind writes a null name or IMEI
            // number.
            if (_cursor.isNull(_cursorIndexOfObjectName)) {
              _tmpObjectName = null;
            } else {
              _tmpObjectName = _cursor.getString(_cursorIndexOfObjectName);
            }
            final boolean _tmpParkingStatus;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfParkingStatus);
            // Any non-zero stored value reads as true: 1 gives true, 0 gives false.
            _tmpParkingStatus = _tmp != 0;
            final boolean _tmpViolateStatus;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfViolateStatus);
            _tmpViolateStatus = _tmp_1 != 0;
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            final double _tmpLon;
            _tmpLon = _cursor.getDouble(_cursorIndexOfLon);
            final String _tmpImeiNo;
            if (_cursor.isNull(_cursorIndexOfImeiNo)) {
              _tmpImeiNo = null;
            } else {
              _tmpImeiNo = _cursor.getString(_cursorIndexOfImeiNo);
            }
            _item = new ParkingObjectDetail();
            _item.setObjectId(_tmpObjectId);
            _item.setObjectName(_tmpObjectName);
            _item.setParkingStatus(_tmpParkingStatus);
            _item.setViolateStatus(_tmpViolateStatus);
            _item.setLat(_tmpLat);
            _item.setLon(_tmpLon);
            _item.setImeiNo(_tmpImeiNo);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a column lookup throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<ParkingObjectDetail>> getParkedObjectViolate() {
    // Matches only rows stored with violate_status exactly 1, the value bind writes for true; the
    // row mapping below is the same as in getAllParkingObjectDetails.
    final String _sql = "SELECT * FROM parking_object_detail WHERE violate_status = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"parking_object_detail"}, false, new Callable<List<ParkingObjectDetail>>() {
      @Override
      public List<ParkingObjectDetail> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "object_id");
          final int _cursorIndexOfObjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "object_name");
          final int _cursorIndexOfParkingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "parking_status");
          final int _cursorIndexOfViolateStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "violate_status");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
          final int _cursorIndexOfImeiNo = CursorUtil.getColumnIndexOrThrow(_cursor, "imei_no");
          final List<ParkingObjectDetail> _result = new ArrayList<ParkingObjectDetail>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ParkingObjectDetail _item;
            final int _tmpObjectId;
            _tmpObjectId = _cursor.getInt(_cursorIndexOfObjectId);
            final String _tmpObjectName;
            if (_cursor.isNull(_cursorIndexOfObjectName)) {
              _tmpObjectName = null;
            } else {
              _tmpObjectName = _cursor.getString(_cursorIndexOfObjectName);
            }
            final boolean _tmpParkingStatus;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfParkingStatus);
            _tmpParkingStatus = _tmp != 0;
            final boolean _tmpViolateStatus;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfViolateStatus);
            _tmpViolateStatus = _tmp_1 != 0;
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            final double _tmpLon;
            _tmpLon = _cursor.getDouble(_cursorIndexOfLon);
            final String _tmpImeiNo;
            if (_cursor.isNull(_cursorIndexOfImeiNo)) {
              _tmpImeiNo = null;
            } else {
              _tmpImeiNo = _cursor.getString(_cursorIndexOfImeiNo);
            }
            _item = new ParkingObjectDetail();
            _item.setObjectId(_tmpObjectId);
            _item.setObjectName(_tmpObjectName);
            _item.setParkingStatus(_tmpParkingStatus);
            _item.setViolateStatus(_tmpViolateStatus);
            _item.setLat(_tmpLat);
            _item.setLon(_tmpLon);
            _item.setImeiNo(_tmpImeiNo);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public int updateObjectViolateStatus(final List<Integer> objectList,
      final boolean isViolate) {
    __db.assertNotSuspendingTransaction();
    // The SQL is built on each call because the IN list needs one placeholder per id; for [4, 9]
    // the text ends in WHERE object_id IN (?,?).
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE parking_object_detail SET violate_status = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" WHERE object_id IN (");
    // An empty list produces IN (), which SQLite accepts as matching no rows, so the result is 0.
    final int _inputSize = objectList.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    // Placeholder 1 holds the flag, so ids start at index 2: for [4, 9] with isViolate true, index
    // 1 gets 1, index 2 gets 4 and index 3 gets 9.
    int _argIndex = 1;
    final int _tmp;
    _tmp = isViolate ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    for (Integer _item : objectList) {
      // A null id binds NULL, which never equals any object_id, so it changes nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Only the execution runs inside the transaction; compiling and binding happen before it
    // begins.
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteObjectViolateStatus(final List<Integer> objectList) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Removes the listed rows outright rather than clearing their flag; ids start at placeholder 1
    // because there is no other parameter, so [4, 9] binds 4 to index 1 and 9 to index 2.
    _stringBuilder.append("DELETE FROM parking_object_detail WHERE object_id IN (");
    final int _inputSize = objectList.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : objectList) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      // Returns the number of rows removed; ids not present in the table add nothing.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Empty because every column maps to an int, boolean, double or String, none of which needs a
  // type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
