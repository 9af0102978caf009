/*
 * Holds the shared string and integer constants for the app. They cover notification action names,
 * service base URLs, endpoint paths, notification IDs, preference keys and numeric city
 * identifiers. Every field is static and final, so callers read them directly and nothing is
 * computed at runtime. The only derived values are the usuario endpoints, which are joined from a
 * private prefix when the class loads.
 */
package com.dranonor.taxislibres.tools;

public class Constants {

    // ACTION FOR NOTIFICATION
    public static final String ACTION_CONDUCTOR_ALFRENTE = "conductorAlFrente";
    /**
     * These action strings are compared exactly and case-sensitively. This one is upper case while
     * the others are camelCase, so it must be matched exactly as written.
     */
    public static final String ACTION_CONDUCTOR_HR_CONFIRMADO = "ABORDOCONFIRMADO";
    public static final String ACTION_NUEVO_MENSAJE = "nuevoMensaje";
    public static final String ACTION_SERVICIO_ASIGNADO = "conductorAsignado";
    public static final String ACTION_SERVICIO_FINALIZADO = "servicioFinalizado";
    public static final String ACTION_SERVICIO_CANCELADO = "servicioCancelado";
    public static final String ACTION_RESERVATION_ENABLE = "reservaActiva";
    public static final String ACTION_RESERVATION_SEARCH = "reservaBusqueda";


    /**
     * Absolute base URLs for the web pages and remote services. Endpoint paths further down are
     * relative to whichever base the client is built with.
     */
    public static final String TERMS_CONDITIONS = "https://service.example/docs/PoliticaTratamientoDatos.html";
    public static final String DATA_PROCESSING = "https://company.example/politica_tratamiento_datos.html";
    public static final String URL_API_TAXIS_LIBRES_CARD = "https://203.0.113.10:9011/api/";
    public static final String URL_API_TAXIS_LIBRES_GET_COST = "http://203.0.113.10:9001";
    public static final String URL_API_TAXIS_LIBRES_LOCATION_DRIVER = "http://203.0.113.20:7001/api/";
    public static final String URL_API_TAXIS_LIBRES_PQS = "https://service.example/wrpqs/";
    public static final String URL_PLAY_STORE = "http://goo.gl/Ch5zVM";
    public static final String DEFAULT_ROOT_URL = "https://backend.example/_ah/api/";
    public static final String URL_API_LUPAP = "https://api.lupap.co/v2/";
    public static final String URL_API_HERE = "https://autosuggest.search.hereapi.com/v1/";
    public static final String URL_API_GOOGLE = "https://maps.googleapis.com/maps/api/";
    /**
     * Travel mode value for route requests.
     */
    public static final String ROUTE_DRIVING = "driving";

    /**
     * Relative method paths for the place and geocoding services. Text in braces, such as {id}, is
     * a Retrofit path placeholder filled in when the call is made.
     */
    public static final String METHOD_AUTOCOMPLETE_API_LUPAP = "suggestions";
    public static final String METHOD_PLACE_BY_ID_API_LUPAP = "place/{id}";
    public static final String METHOD_PLACE_BY_NAME_API_LUPAP = "co/bogota";
    public static final String METHOD_AUTOCOMPLETE_API_HERE = "autosuggest";
    public static final String METHOD_GEOCODER_API_LUPAP = "reverse";
    public static final String METHOD_GEOCODER_API_GOOGLE = "geocode/json";

    /**
     * Single-segment paths for the driver-location and PQS services.
     */
    public static final String LOCATION_DRIVER = "findidcond";
    public static final String NEAR_DRIVER = "nearpoints";
    public static final String REQUEST_PQS = "ws";

    // End Points de Api
    private static final String methodUser = "usuario";
    public static final String USER_LOGIN = methodUser + "/ingresar";
    public static final String USER_VALIDATE = methodUser + "/validar";
    public static final String USER_SEND_CODE = methodUser + "/enviocodigovalidacion";
    public static final String USER_MIGRATE = methodUser + "/migrar";
    public static final String USER_UPDATE = methodUser + "/actualizar";
    public static final String USER_REFRESH_SESSION = methodUser + "/refrescarsesion";
    public static final String USER_LEGADO = methodUser + "/actualizarlegado";
    public static final String BOND_LIST = "bonos/listaCodigoPromo";
    public static final String BOND_UPDATE_STATE = "bonos/actualizarCodigoPromo";
    public static final String BOND_VALIDATE = "bonos/validarCodigo";
    public static final String BOND_ADD = "bonos/asociarCodigo";
    public static final String VOUCHER_LIST = "consultaUsuario";
    public static final String CHECK_VOUCHER = "validaVale";
    /**
     * {idUser} and {page} are filled per request, so each page of history is a separate call.
     */
    public static final String HISTORIAL_SERVICE = "historial/servicios/idusuario/{idUser}/pagina/{page}";
    public static final String GET_SERVICE_DETAILS = "historial/servicios/idservicio/{idService}";
    public static final String GET_CURRENT_SERVICE = "usuarioendpoint/1/servicioActual/{phoneNumber}";
    public static final String GET_COST = "tarifa";

    /**
     * Single-segment operation names without a leading slash, so each resolves against the base
     * URL of its client.
     */
    public static final String CREAR_SERVICIO = "crearServicioUsuario";
    public static final String CONSULTAR_SERVICIO = "consultarServicioUsuarioUsuario";
    public static final String CONSULTAR_SERVICIO_X_ID = "consultarServicioXidServicioUsuario";
    public static final String CANCELAR_SERVICIO = "cancelarServicioUsuario";
    public static final String QUALIFY_SERVICE = "calificarServicioUsuario";
    public static final String ENVIAR_MENSAJE = "enviarMensajeUsuario";
    public static final String CONSULTA_VERSION_APP = "verificarVersionAppUsuario";
    public static final String CREATE_RESERVATION = "crearReserva";
    public static final String EDIT_RESERVATION = "editarReserva";
    public static final String CANCEL_RESERVATION = "cancelarReservaIdreserva";
    public static final String GET_RESERVATION_BY_PHONE_NUMBER = "buscarReservaTelefono";
    public static final String GET_RESERVATION_BY_ID = "buscarReservaIdreserva";

    /**
     * Card storage paths. The braced segments carry the user ID, the card's last digits and, for
     * ENABLE_CARD, a value that is also given per request.
     */
    public static final String CARD_REGISTER = "almacenamiento/almacenar";
    public static final String LIST_CREDIT_CARD = "almacenamiento/listar/{idUsuario}";

    public static final String DELETE_CREDIT_CARD = "almacenamiento/eliminar/{idUsuario}/{lastNumber}";
    public static final String ENABLE_CARD = "almacenamiento/validar/{idUsuario}/{lastNumber}/{value}";


    /**
     * Notification IDs; posting again with the same ID replaces the earlier notification instead
     * of adding a new one.
     */
    public static final int ID_NOTIFICATION_TAXIS_LIBRES = 1001;
    public static final int ID_NOTIFICATION_NEW_MSJ = 1324;

    // PREFERENCES
    public static final String PREFERENCE_GCMTOKEN = "GCMToken";
    public static final String PREFERENCE_HMSTOKEN = "HMSToken";
    public static final String PREFERENCE_LOGGEDIN = "LoggedIn";
    public static final String PREFERENCE_USER = "Usuario";
    public static final String PREFERENCE_USER_KUBER = "usuario_kuber";
    public static final String PREFERENCE_SESION_TOKEN = "sesion_token";
    public static final String PREFERENCE_CONDUCTORES_FRENTE_CONFIRMADO = "conductor_frente_confirmado";
    public static final String PREFERENCE_MENSAJES_CHAT = "msj_chat";
    public static final String PREFERENCE_NEW_MESSAGE = "new_message";
    public static final String PREFERENCE_CHAT_OPENED = "chat_opened";
    public static final String PREFERENCE_BOND_CODE = "bond_code";
    public static final String PREFERENCE_ADDRESS_GPS = "address_gps";
    public static final String PREFERENCE_CREDIT_CARD = "tarjetaCredito";
    public static final String PREFERENCE_RESP_COST = "response_cost";
    public static final String PREFERENCE_DATA_USER_VALES = "data_user";
    public static final String PREFERENCE_RESERVATION_ENABLE = "reserva_activa";

    /**
     * Integer city identifiers, grouped by blank lines. Every value is distinct, so a switch over
     * them has no clashing cases.
     */
    public static final int ID_MEDELLIN = 5001;
    public static final int ID_JAMUNDI = 76364;
    public static final int ID_CANDELARIA = 76130;
    public static final int ID_SABANETA = 5631;
    public static final int ID_ENVIGADO = 5266;
    public static final int ID_ITAGUI = 5360;
    public static final int ID_ESTRELLA = 5380;
    public static final int ID_BELLO = 5088;

    public static final int ID_CALI = 76001;
    public static final int ID_PALMIRA = 76520;
    public static final int ID_PRADERA = 76563;
    public static final int ID_FLORIDA = 76275;

    public static final int ID_FLORIDABLANCA = 68276;
    public static final int ID_GIRON = 68307;
    public static final int ID_BUCARAMANGA = 68001;
    public static final int ID_PIEDECUESTA = 68547;

    public static final int ID_CUCUTA = 54001;
    public static final int ID_BOGOTA = 11001;

    public static final int ID_CHIA = 25175;
    public static final int ID_SOACHA = 25754;

    /**
     * ID_YUMBO sits in its own group at the end but follows the same distinct-value rule as the
     * rest.
     */
    public static final int ID_YUMBO = 76892;
}
