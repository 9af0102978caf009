/*
 * Stores and reads ride-service detail records in a local Room database table named
 * service_details, mapping each row to a ResponseServiceDetails object with a nested Pago. Writes
 * go through a single insert-or-replace statement run inside a transaction from a coroutine, while
 * reads come in two forms: one observable lookup by id and one blocking scan of the whole table.
 * The write binder and both readers must agree on the same 21 columns, so adding or renaming a
 * field means changing the INSERT text, the bind indexes, the column-index lookups and the
 * constructor call together. All three operations share the one RoomDatabase passed to the
 * constructor.
 */
package com.dranonor.taxislibres.historyservicedetails.dbservicedetails;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dranonor.taxislibres.model.servicedetails.Pago;
import com.dranonor.taxislibres.model.servicedetails.ResponseServiceDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements ServiceDetailsDao against one RoomDatabase; instances hold no per-call state, so
 * every query builds its own statement and cursor.
 */
@SuppressWarnings("unchecked")
public final class ServiceDetailsDao_Impl implements ServiceDetailsDao {
  /**
   * Database that owns the connection, the transactions and the invalidation tracker used by the
   * observable query; every method routes through it.
   */
  private final RoomDatabase __db;

  /**
   * Reusable insert helper built once in the constructor; it compiles the INSERT text and calls
   * bind for each entity passed to insert.
   */
  private final EntityInsertionAdapter<ResponseServiceDetails> __insertionAdapterOfResponseServiceDetails;

  /**
   * The adapter is tied to the same database, so inserts through it take part in the transaction
   * opened in insertDetails.
   */
  public ServiceDetailsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfResponseServiceDetails = new EntityInsertionAdapter<ResponseServiceDetails>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means a row that clashes on a unique or primary key is deleted and the
        // new one written in its place, so saving the same service twice updates it rather than
        // failing. The 21 placeholders match the 21 listed columns, and their positions are the
        // 1-based indexes used in bind below.
        return "INSERT OR REPLACE INTO `service_details` (`id`,`automovilAsignadoId`,`calificacionConductorAsignado`,`costo`,`direccionDestino`,`direccionPrincipal`,`estado`,`fecha`,`fechaLegible`,`medioPago`,`nombreConductorAsignado`,`placaAutomovilAsignado`,`propina`,`mensaje`,`latitud`,`latitudDestino`,`longitud`,`longitudDestino`,`numeroVale`,`pagado`,`procesado`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ResponseServiceDetails value) {
        // Each nullable field is checked first because the typed bind calls take primitives; a
        // null field becomes SQL NULL in its column instead of a NullPointerException during
        // unboxing.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          // The Integer id is widened to long for bindLong; SQLite stores all integer sizes the
          // same way.
          stmt.bindLong(1, value.getId());
        }
        if (value.getAutomovilAsignadoId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAutomovilAsignadoId());
        }
        if (value.getCalificacionConductorAsignado() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getCalificacionConductorAsignado());
        }
        // Cost, rating and tip are integers and go through bindLong, so fractional amounts cannot
        // be stored in these columns.
        if (value.getCosto() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getCosto());
        }
        if (value.getDireccionDestino() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDireccionDestino());
        }
        if (value.getDireccionPrincipal() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDireccionPrincipal());
        }
        if (value.getEstado() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEstado());
        }
        if (value.getFecha() == null) {
          stmt.bindNull(8);
        } else {
          // The Long date value is bound as-is; the readers restore it with getLong, so the full
          // 64-bit range survives a round trip.
          stmt.bindLong(8, value.getFecha());
        }
        if (value.getFechaLegible() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getFechaLegible());
        }
        if (value.getMedioPago() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMedioPago());
        }
        if (value.getNombreConductorAsignado() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getNombreConductorAsignado());
        }
        if (value.getPlacaAutomovilAsignado() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getPlacaAutomovilAsignado());
        }
        if (value.getPropina() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getPropina());
        }
        if (value.getMensaje() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getMensaje());
        }
        if (value.getLatitud() == null) {
          stmt.bindNull(15);
        } else {
          // Coordinates are bound as doubles at positions 15 to 18 in the order latitud,
          // latitudDestino, longitud, longitudDestino, which is not the pairwise
          // origin/destination order, so keep this order aligned with the column list.
          stmt.bindDouble(15, value.getLatitud());
        }
        if (value.getLatitudDestino() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindDouble(16, value.getLatitudDestino());
        }
        if (value.getLongitud() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindDouble(17, value.getLongitud());
        }
        if (value.getLongitudDestino() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindDouble(18, value.getLongitudDestino());
        }
        if (value.getNumeroVale() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getNumeroVale());
        }
        // Pago has no column of its own; its two booleans are flattened into columns 20 and 21.
        // When Pago is null both columns become NULL, which is the signal the readers use to
        // rebuild a null Pago.
        final Pago _tmpPago = value.getPago();
        if (_tmpPago != null) {
          // Booleans are stored as 1 or 0; for example pagado true and procesado false bind 1 at
          // index 20 and 0 at index 21.
          final int _tmp = _tmpPago.getPagado() ? 1 : 0;
          stmt.bindLong(20, _tmp);
          final int _tmp_1 = _tmpPago.getProcesado() ? 1 : 0;
          stmt.bindLong(21, _tmp_1);
        } else {
          stmt.bindNull(20);
          stmt.bindNull(21);
        }
      }
    };
  }

  /**
   * Suspending insert: the Continuation parameter makes this the Java form of a Kotlin suspend
   * function, and the returned Object is either Unit or the coroutine suspension marker. Passing
   * true asks CoroutinesRoom to run the Callable off the caller's thread in a transaction-aware
   * way.
   */
  @Override
  public Object insertDetails(final ResponseServiceDetails service,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The insert is wrapped in an explicit transaction; only setTransactionSuccessful before
        // endTransaction commits it, so if insert throws, endTransaction in the finally block
        // rolls the write back and the exception reaches the coroutine.
        __db.beginTransaction();
        try {
          __insertionAdapterOfResponseServiceDetails.insert(service);
          __db.setTransactionSuccessful();
          // Unit.INSTANCE is the Kotlin void result that resumes the caller once the commit has
          // finished.
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Returns a LiveData that re-runs the lookup whenever the service_details table changes,
   * emitting the matching row or null.
   */
  @Override
  public LiveData<ResponseServiceDetails> getServiceDetails(final String serviceId) {
    final String _sql = "SELECT * from service_details WHERE id == ?";
    // Borrows a pooled statement sized for one argument; it is bound once here and reused on every
    // re-run of the query below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds SQL NULL, and NULL == NULL is not true in SQL, so no row matches and the
    // LiveData emits null.
    if (serviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serviceId);
    }
    // The Callable is re-invoked by the invalidation tracker each time a write touches
    // service_details, including inserts from insertDetails, so observers see fresh data without
    // polling; false means the read is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"service_details"}, false, new Callable<ResponseServiceDetails>() {
      @Override
      public ResponseServiceDetails call() throws Exception {
        // Each run opens a new cursor on the shared bound statement; the cursor is closed in the
        // finally block below, while the statement stays alive for the next run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved by name rather than assumed from SELECT *, so column
          // order in the table does not matter; a missing column throws and the read fails.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAutomovilAsignadoId = CursorUtil.getColumnIndexOrThrow(_cursor, "automovilAsignadoId");
          final int _cursorIndexOfCalificacionConductorAsignado = CursorUtil.getColumnIndexOrThrow(_cursor, "calificacionConductorAsignado");
          final int _cursorIndexOfCosto = CursorUtil.getColumnIndexOrThrow(_cursor, "costo");
          final int _cursorIndexOfDireccionDestino = CursorUtil.getColumnIndexOrThrow(_cursor, "direccionDestino");
          final int _cursorIndexOfDireccionPrincipal = CursorUtil.getColumnIndexOrThrow(_cursor, "direccionPrincipal");
          final int _cursorIndexOfEstado = CursorUtil.getColumnIndexOrThrow(_cursor, "estado");
          final int _cursorIndexOfFecha = CursorUtil.getColumnIndexOrThrow(_cursor, "fecha");
          final int _cursorIndexOfFechaLegible = CursorUtil.getColumnIndexOrThrow(_cursor, "fechaLegible");
          final int _cursorIndexOfMedioPago = CursorUtil.getColumnIndexOrThrow(_cursor, "medioPago");
          final int _cursorIndexOfNombreConductorAsignado = CursorUtil.getColumnIndexOrThrow(_cursor, "nombreConductorAsignado");
          final int _cursorIndexOfPlacaAutomovilAsignado = CursorUtil.getColumnIndexOrThrow(_cursor, "placaAutomovilAsignado");
          final int _cursorIndexOfPropina = CursorUtil.getColumnIndexOrThrow(_cursor, "propina");
          final int _cursorIndexOfMensaje = CursorUtil.getColumnIndexOrThrow(_cursor, "mensaje");
          final int _cursorIndexOfLatitud = CursorUtil.getColumnIndexOrThrow(_cursor, "latitud");
          final int _cursorIndexOfLatitudDestino = CursorUtil.getColumnIndexOrThrow(_cursor, "latitudDestino");
          final int _cursorIndexOfLongitud = CursorUtil.getColumnIndexOrThrow(_cursor, "longitud");
          final int _cursorIndexOfLongitudDestino = CursorUtil.getColumnIndexOrThrow(_cursor, "longitudDestino");
          final int _cursorIndexOfNumeroVale = CursorUtil.getColumnIndexOrThrow(_cursor, "numeroVale");
          final int _cursorIndexOfPagado = CursorUtil.getColumnIndexOrThrow(_cursor, "pagado");
          final int _cursorIndexOfProcesado = CursorUtil.getColumnIndexOrThrow(_cursor, "procesado");
          final ResponseServiceDetails _result;
          // Only the first row is read; if the id matches nothing, moveToFirst returns false and
          // null is emitted instead of an object.
          if(_cursor.moveToFirst()) {
            final Integer _tmpId;
            // Every column repeats the same pattern: isNull is checked before the typed getter
            // because getInt and similar return 0 for NULL, which would make a missing value look
            // like a real zero.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpAutomovilAsignadoId;
            if (_cursor.isNull(_cursorIndexOfAutomovilAsignadoId)) {
              _tmpAutomovilAsignadoId = null;
            } else {
              _tmpAutomovilAsignadoId = _cursor.getString(_cursorIndexOfAutomovilAsignadoId);
            }
            final Integer _tmpCalificacionConductorAsignado;
            if (_cursor.isNull(_cursorIndexOfCalificacionConductorAsignado)) {
              _tmpCalificacionConductorAsignado = null;
            } else {
              _tmpCalificacionConductorAsignado = _cursor.getInt(_cursorIndexOfCalificacionConductorAsignado);
            }
            final Integer _tmpCosto;
            if (_cursor.isNull(_cursorIndexOfCosto)) {
              _tmpCosto = null;
            } else {
              _tmpCosto = _cursor.getInt(_cursorIndexOfCosto);
            }
            final String _tmpDireccionDestino;
            if (_cursor.isNull(_cursorIndexOfDireccionDestino)) {
              _tmpDireccionDestino = null;
            } else {
              _tmpDireccionDestino = _cursor.getString(_cursorIndexOfDireccionDestino);
            }
            final String _tmpDireccionPrincipal;
            if (_cursor.isNull(_cursorIndexOfDireccionPrincipal)) {
              _tmpDireccionPrincipal = null;
            } else {
              _tmpDireccionPrincipal = _cursor.getString(_cursorIndexOfDireccionPrincipal);
            }
            final String _tmpEstado;
            if (_cursor.isNull(_cursorIndexOfEstado)) {
              _tmpEstado = null;
            } else {
              _tmpEstado = _cursor.getString(_cursorIndexOfEstado);
            }
            final Long _tmpFecha;
            if (_cursor.isNull(_cursorIndexOfFecha)) {
              _tmpFecha = null;
            } else {
              // The date is read with getLong to mirror the bindLong used when writing, so large
              // epoch-style values are not truncated.
              _tmpFecha = _cursor.getLong(_cursorIndexOfFecha);
            }
            final String _tmpFechaLegible;
            if (_cursor.isNull(_cursorIndexOfFechaLegible)) {
              _tmpFechaLegible = null;
            } else {
              _tmpFechaLegible = _cursor.getString(_cursorIndexOfFechaLegible);
            }
            final String _tmpMedioPago;
            if (_cursor.isNull(_cursorIndexOfMedioPago)) {
              _tmpMedioPago = null;
            } else {
              _tmpMedioPago = _cursor.getString(_cursorIndexOfMedioPago);
            }
            final String _tmpNombreConductorAsignado;
            if (_cursor.isNull(_cursorIndexOfNombreConductorAsignado)) {
              _tmpNombreConductorAsignado = null;
            } else {
              _tmpNombreConductorAsignado = _cursor.getString(_cursorIndexOfNombreConductorAsignado);
            }
            final String _tmpPlacaAutomovilAsignado;
            if (_cursor.isNull(_cursorIndexOfPlacaAutomovilAsignado)) {
              _tmpPlacaAutomovilAsignado = null;
            } else {
              _tmpPlacaAutomovilAsignado = _cursor.getString(_cursorIndexOfPlacaAutomovilAsignado);
            }
            final Integer _tmpPropina;
            if (_cursor.isNull(_cursorIndexOfPropina)) {
              _tmpPropina = null;
            } else {
              _tmpPropina = _cursor.getInt(_cursorIndexOfPropina);
            }
            final String _tmpMensaje;
            if (_cursor.isNull(_cursorIndexOfMensaje)) {
              _tmpMensaje = null;
            } else {
              _tmpMensaje = _cursor.getString(_cursorIndexOfMensaje);
            }
            final Double _tmpLatitud;
            if (_cursor.isNull(_cursorIndexOfLatitud)) {
              _tmpLatitud = null;
            } else {
              _tmpLatitud = _cursor.getDouble(_cursorIndexOfLatitud);
            }
            final Double _tmpLatitudDestino;
            if (_cursor.isNull(_cursorIndexOfLatitudDestino)) {
              _tmpLatitudDestino = null;
            } else {
              _tmpLatitudDestino = _cursor.getDouble(_cursorIndexOfLatitudDestino);
            }
            final Double _tmpLongitud;
            if (_cursor.isNull(_cursorIndexOfLongitud)) {
              _tmpLongitud = null;
            } else {
              _tmpLongitud = _cursor.getDouble(_cursorIndexOfLongitud);
            }
            final Double _tmpLongitudDestino;
            if (_cursor.isNull(_cursorIndexOfLongitudDestino)) {
              _tmpLongitudDestino = null;
            } else {
              _tmpLongitudDestino = _cursor.getDouble(_cursorIndexOfLongitudDestino);
            }
            final String _tmpNumeroVale;
            if (_cursor.isNull(_cursorIndexOfNumeroVale)) {
              _tmpNumeroVale = null;
            } else {
              _tmpNumeroVale = _cursor.getString(_cursorIndexOfNumeroVale);
            }
            final Pago _tmpPago;
            // A Pago is rebuilt unless both of its columns are NULL. If only one is NULL, getInt
            // returns 0 for it and the flag reads as false; for example pagado NULL and procesado
            // 1 gives Pago(false, true). Any non-zero value reads as true, so 2 also means true.
            if (! (_cursor.isNull(_cursorIndexOfPagado) && _cursor.isNull(_cursorIndexOfProcesado))) {
              final boolean _tmpPagado;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfPagado);
              _tmpPagado = _tmp != 0;
              final boolean _tmpProcesado;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfProcesado);
              _tmpProcesado = _tmp_1 != 0;
              _tmpPago = new Pago(_tmpPagado,_tmpProcesado);
            }  else  {
              _tmpPago = null;
            }
            // Arguments follow the constructor's parameter order exactly; swapping two values of
            // the same type, such as the coordinates, would compile and silently misplace data.
            _result = new ResponseServiceDetails(_tmpId,_tmpAutomovilAsignadoId,_tmpCalificacionConductorAsignado,_tmpCosto,_tmpDireccionDestino,_tmpDireccionPrincipal,_tmpEstado,_tmpFecha,_tmpFechaLegible,_tmpMedioPago,_tmpNombreConductorAsignado,_tmpPlacaAutomovilAsignado,_tmpPropina,_tmpMensaje,_tmpLatitud,_tmpLatitudDestino,_tmpLongitud,_tmpLongitudDestino,_tmpNumeroVale,_tmpPago);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closing here frees the cursor after every emission; the statement itself is kept
          // because the LiveData may run this Callable again.
          _cursor.close();
        }
      }

      // The shared statement is returned to the pool only when this Callable is garbage-collected,
      // since the LiveData can re-run the query at any time before that.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Blocking read of every stored row in table order as returned by SQLite; it runs on the calling
   * thread, and an empty table yields an empty list, not null.
   */
  @Override
  public List<ResponseServiceDetails> getAllServiceDetails() {
    final String _sql = "SELECT * from service_details";
    // Zero arguments: the query has no placeholders, so nothing is bound before execution.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This check throws if the call happens inside a transaction opened by a suspending Room call
    // on this database, where a blocking query on the current thread is not allowed.
    __db.assertNotSuspendingTransaction();
    // The query runs immediately and the cursor is fully consumed before returning, unlike the
    // observable lookup above.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAutomovilAsignadoId = CursorUtil.getColumnIndexOrThrow(_cursor, "automovilAsignadoId");
      final int _cursorIndexOfCalificacionConductorAsignado = CursorUtil.getColumnIndexOrThrow(_cursor, "calificacionConductorAsignado");
      final int _cursorIndexOfCosto = CursorUtil.getColumnIndexOrThrow(_cursor, "costo");
      final int _cursorIndexOfDireccionDestino = CursorUtil.getColumnIndexOrThrow(_cursor, "direccionDestino");
      final int _cursorIndexOfDireccionPrincipal = CursorUtil.getColumnIndexOrThrow(_cursor, "direccionPrincipal");
      final int _cursorIndexOfEstado = CursorUtil.getColumnIndexOrThrow(_cursor, "estado");
      final int _cursorIndexOfFecha = CursorUtil.getColumnIndexOrThrow(_cursor, "fecha");
      final int _cursorIndexOfFechaLegible = CursorUtil.getColumnIndexOrThrow(_cursor, "fechaLegible");
      final int _cursorIndexOfMedioPago = CursorUtil.getColumnIndexOrThrow(_cursor, "medioPago");
      final int _cursorIndexOfNombreConductorAsignado = CursorUtil.getColumnIndexOrThrow(_cursor, "nombreConductorAsignado");
      final int _cursorIndexOfPlacaAutomovilAsignado = CursorUtil.getColumnIndexOrThrow(_cursor, "placaAutomovilAsignado");
      final int _cursorIndexOfPropina = CursorUtil.getColumnIndexOrThrow(_cursor, "propina");
      final int _cursorIndexOfMensaje = CursorUtil.getColumnIndexOrThrow(_cursor, "mensaje");
      final int _cursorIndexOfLatitud = CursorUtil.getColumnIndexOrThrow(_cursor, "latitud");
      final int _cursorIndexOfLatitudDestino = CursorUtil.getColumnIndexOrThrow(_cursor, "latitudDestino");
      final int _cursorIndexOfLongitud = CursorUtil.getColumnIndexOrThrow(_cursor, "longitud");
      final int _cursorIndexOfLongitudDestino = CursorUtil.getColumnIndexOrThrow(_cursor, "longitudDestino");
      final int _cursorIndexOfNumeroVale = CursorUtil.getColumnIndexOrThrow(_cursor, "numeroVale");
      final int _cursorIndexOfPagado = CursorUtil.getColumnIndexOrThrow(_cursor, "pagado");
      final int _cursorIndexOfProcesado = CursorUtil.getColumnIndexOrThrow(_cursor, "procesado");
      // The list is pre-sized from the row count, so the backing array is not regrown while the
      // loop appends rows.
      final List<ResponseServiceDetails> _result = new ArrayList<ResponseServiceDetails>(_cursor.getCount());
      // A new cursor starts before the first row, so moveToNext visits every row and the loop ends
      // when it returns false.
      while(_cursor.moveToNext()) {
        final ResponseServiceDetails _item;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpAutomovilAsignadoId;
        if (_cursor.isNull(_cursorIndexOfAutomovilAsignadoId)) {
          _tmpAutomovilAsignadoId = null;
        } else {
          _tmpAutomovilAsignadoId = _cursor.getString(_cursorIndexOfAutomovilAsignadoId);
        }
        final Integer _tmpCalificacionConductorAsignado;
        if (_cursor.isNull(_cursorIndexOfCalificacionConductorAsignado)) {
          _tmpCalificacionConductorAsignado = null;
        } else {
          _tmpCalificacionConductorAsignado = _cursor.getInt(_cursorIndexOfCalificacionConductorAsignado);
        }
        final Integer _tmpCosto;
        if (_cursor.isNull(_cursorIndexOfCosto)) {
          _tmpCosto = null;
        } else {
          _tmpCosto = _cursor.getInt(_cursorIndexOfCosto);
        }
        final String _tmpDireccionDestino;
        if (_cursor.isNull(_cursorIndexOfDireccionDestino)) {
          _tmpDireccionDestino = null;
        } else {
          _tmpDireccionDestino = _cursor.getString(_cursorIndexOfDireccionDestino);
        }
        final String _tmpDireccionPrincipal;
        if (_cursor.isNull(_cursorIndexOfDireccionPrincipal)) {
          _tmpDireccionPrincipal = null;
        } else {
          _tmpDireccionPrincipal = _cursor.getString(_cursorIndexOfDireccionPrincipal);
        }
        final String _tmpEstado;
        if (_cursor.isNull(_cursorIndexOfEstado)) {
          _tmpEstado = null;
        } else {
          _tmpEstado = _cursor.getString(_cursorIndexOfEstado);
        }
        final Long _tmpFecha;
        if (_cursor.isNull(_cursorIndexOfFecha)) {
          _tmpFecha = null;
        } else {
          _tmpFecha = _cursor.getLong(_cursorIndexOfFecha);
        }
        final String _tmpFechaLegible;
        if (_cursor.isNull(_cursorIndexOfFechaLegible)) {
          _tmpFechaLegible = null;
        } else {
          _tmpFechaLegible = _cursor.getString(_cursorIndexOfFechaLegible);
        }
        final String _tmpMedioPago;
        if (_cursor.isNull(_cursorIndexOfMedioPago)) {
          _tmpMedioPago = null;
        } else {
          _tmpMedioPago = _cursor.getString(_cursorIndexOfMedioPago);
        }
        final String _tmpNombreConductorAsignado;
        if (_cursor.isNull(_cursorIndexOfNombreConductorAsignado)) {
          _tmpNombreConductorAsignado = null;
        } else {
          _tmpNombreConductorAsignado = _cursor.getString(_cursorIndexOfNombreConductorAsignado);
        }
        final String _tmpPlacaAutomovilAsignado;
        if (_cursor.isNull(_cursorIndexOfPlacaAutomovilAsignado)) {
          _tmpPlacaAutomovilAsignado = null;
        } else {
          _tmpPlacaAutomovilAsignado = _cursor.getString(_cursorIndexOfPlacaAutomovilAsignado);
        }
        final Integer _tmpPropina;
        if (_cursor.isNull(_cursorIndexOfPropina)) {
          _tmpPropina = null;
        } else {
          _tmpPropina = _cursor.getInt(_cursorIndexOfPropina);
        }
        final String _tmpMensaje;
        if (_cursor.isNull(_cursorIndexOfMensaje)) {
          _tmpMensaje = null;
        } else {
          _tmpMensaje = _cursor.getString(_cursorIndexOfMensaje);
        }
        final Double _tmpLatitud;
        if (_cursor.isNull(_cursorIndexOfLatitud)) {
          _tmpLatitud = null;
        } else {
          _tmpLatitud = _cursor.getDouble(_cursorIndexOfLatitud);
        }
        final Double _tmpLatitudDestino;
        if (_cursor.isNull(_cursorIndexOfLatitudDestino)) {
          _tmpLatitudDestino = null;
        } else {
          _tmpLatitudDestino = _cursor.getDouble(_cursorIndexOfLatitudDestino);
        }
        final Double _tmpLongitud;
        if (_cursor.isNull(_cursorIndexOfLongitud)) {
          _tmpLongitud = null;
        } else {
          _tmpLongitud = _cursor.getDouble(_cursorIndexOfLongitud);
        }
        final Double _tmpLongitudDestino;
        if (_cursor.isNull(_cursorIndexOfLongitudDestino)) {
          _tmpLongitudDestino = null;
        } else {
          _tmpLongitudDestino = _cursor.getDouble(_cursorIndexOfLongitudDestino);
        }
        final String _tmpNumeroVale;
        if (_cursor.isNull(_cursorIndexOfNumeroVale)) {
          _tmpNumeroVale = null;
        } else {
          _tmpNumeroVale = _cursor.getString(_cursorIndexOfNumeroVale);
        }
        final Pago _tmpPago;
        // Same rule as the single-row read: the nested Pago is null only when both flag columns
        // are NULL, otherwise each flag is read as non-zero equals true.
        if (! (_cursor.isNull(_cursorIndexOfPagado) && _cursor.isNull(_cursorIndexOfProcesado))) {
          final boolean _tmpPagado;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfPagado);
          _tmpPagado = _tmp != 0;
          final boolean _tmpProcesado;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfProcesado);
          _tmpProcesado = _tmp_1 != 0;
          _tmpPago = new Pago(_tmpPagado,_tmpProcesado);
        }  else  {
          _tmpPago = null;
        }
        _item = new ResponseServiceDetails(_tmpId,_tmpAutomovilAsignadoId,_tmpCalificacionConductorAsignado,_tmpCosto,_tmpDireccionDestino,_tmpDireccionPrincipal,_tmpEstado,_tmpFecha,_tmpFechaLegible,_tmpMedioPago,_tmpNombreConductorAsignado,_tmpPlacaAutomovilAsignado,_tmpPropina,_tmpMensaje,_tmpLatitud,_tmpLatitudDestino,_tmpLongitud,_tmpLongitudDestino,_tmpNumeroVale,_tmpPago);
        // Rows are appended in cursor order; no sorting or de-duplication is applied here.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both the cursor and the pooled statement are released in the finally block, so they are
      // freed even when a column lookup or read throws; the statement is not reused after this
      // call.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because every column maps to a type SQLite binds directly, including the
   * booleans stored as 0 or 1, so no type converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
