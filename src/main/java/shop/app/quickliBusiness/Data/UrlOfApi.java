/*
 * Keeps the backend's HTTPS base address and WebSocket address as public static strings that any
 * code can read or reassign.
 */
package shop.app.quickliBusiness.Data;

public class UrlOfApi {

       public static String RootUrl = "https://courier-api.example";
      public static String webSOcketUrl = "wss://courier-api.example/websocket";

}
