/*
 * A mutable holder for one notification's id, text and date, filled through its setters.
 */
package shop.app.quickliBusiness.DatabaseHelper;

/**
 * One stored notification row: its id, text and date.
 */
public class NotifsModel {

    private int id;
    private String notifsDescription;
    private String date;

    public int getId() {
        return id;
    }

    /**
     * Takes an Integer but stores an int, so a null argument throws NullPointerException on
     * unboxing.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public String getNotifsDescription() {
        return notifsDescription;
    }

    public void setNotifsDescription(String notifsDescription) {
        this.notifsDescription = notifsDescription;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
