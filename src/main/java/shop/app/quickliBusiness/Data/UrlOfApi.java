package shop.app.quickliBusiness.Data;

public class UrlOfApi {

       public static String RootUrl = "http://courier-api.example";
      public static String webSOcketUrl = "ws://courier-api.example/websocket";

}
