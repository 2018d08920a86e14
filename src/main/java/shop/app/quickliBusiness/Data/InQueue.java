/*
 * Holds one delivery order as a plain bean. It stores addresses, contact numbers, coordinates,
 * store charges, a status and the date and time of each stage the order passes through. Each
 * accessor shown only reads or writes its own field, with no checks, parsing or conversion, so a
 * value comes back exactly as it was stored. A string field never set reads as null, and a number
 * field never set reads as zero. It implements Serializable so the whole record can travel as one
 * object, and every field is a String or a primitive.
 */
package shop.app.quickliBusiness.Data;

import java.io.Serializable;

public class InQueue implements Serializable {

    /**
     * pick_address is public as well as having an accessor pair. A direct write and a setter call
     * change the same field, so either way is seen by getPick_address.
     */
    public String pick_address;
    /**
     * Distance, delivery amount, date and time are kept as unparsed text. A caller who needs to
     * compare or add them must parse them first.
     */
    private String deliveryAddress, number, distance, delivery_amount, date, time, deliveryArea, comment;
    private String order_id, weight;
    private String order_status, delivery_boy_number;
    /**
     * Each stage keeps its moment as two separate strings, a date and a time. Reading one stage,
     * for example pickedDate with pickedTime, means reading both fields; setting one never changes
     * the other.
     */
    private String pickedDate, pickedTime, deliveredDate, deliveredtime, uniqueId;
    private String acceptedTime, acceptedDate, dbName, dbNumber, cash, cancelledTime, cancelledDate;
    /**
     * Like pick_address, random_pickup is public, and getRandom_pickup and setRandom_pickup read
     * and write this same field.
     */
    public String random_pickup;
    /**
     * prevId has no access modifier, so classes in the same package can write it directly besides
     * using setPrevId.
     */
    String prevId;
    /**
     * These store figures are floats, so an unset one reads as 0.0f. A charge that was never
     * filled in therefore looks the same as a charge of zero.
     */
    private float storeCod, storeDistance, storeDeliveryChagre, storeExtraharge, storeChangeAmt;
    /**
     * The yes/no style values here (isPending, isMultiple, dbAccepted) and all the coordinates are
     * strings, not booleans or numbers. A test on them has to compare text and allow for null when
     * the field was never set.
     */
    private String isPending, parentId, isMultiple, dbAccepted, fromLat, fromLong,pickupLat,pickupLong,destinationLat,destinationLong,suggestedRoute;
    private String storeShiftPricePerKm, storeShiftPackageCharges;
    /**
     * stars is an int that defaults to 0. setStars stores any value it is given without a range
     * check.
     */
    private int stars;
    /**
     * parentIdVal is a separate field from parentId. Setting one leaves the other unchanged, so
     * code that reads a parent id must use the same one that was written.
     */
    private String parentIdVal,orderSource;

    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public String getParentIdVal() {
        return parentIdVal;
    }

    public void setParentIdVal(String parentIdVal) {
        this.parentIdVal = parentIdVal;
    }

    /**
     * Cancelled time and date come as a pair of strings, set separately like the other stage
     * timestamps.
     */
    public String getCancelledTime() {
        return cancelledTime;
    }

    public void setCancelledTime(String cancelledTime) {
        this.cancelledTime = cancelledTime;
    }

    public String getCancelledDate() {
        return cancelledDate;
    }

    public void setCancelledDate(String cancelledDate) {
        this.cancelledDate = cancelledDate;
    }

    public String getStoreShiftPackageCharges() {
        return storeShiftPackageCharges;
    }

    public void setStoreShiftPackageCharges(String storeShiftPackageCharges) {
        this.storeShiftPackageCharges = storeShiftPackageCharges;
    }

    public String getStoreShiftPricePerKm() {
        return storeShiftPricePerKm;
    }

    public void setStoreShiftPricePerKm(String storeShiftPricePerKm) {
        this.storeShiftPricePerKm = storeShiftPricePerKm;
    }

    public String getSuggestedRoute() {
        return suggestedRoute;
    }

    public void setSuggestedRoute(String suggestedRoute) {
        this.suggestedRoute = suggestedRoute;
    }

    /**
     * The destination coordinates are strings, unlike the double coordinates in PackageModel.
     * Moving a value between the two classes needs a conversion.
     */
    public String getDestinationLat() {
        return destinationLat;
    }

    public void setDestinationLat(String destinationLat) {
        this.destinationLat = destinationLat;
    }

    public String getDestinationLong() {
        return destinationLong;
    }

    public void setDestinationLong(String destinationLong) {
        this.destinationLong = destinationLong;
    }

    public String getPickupLat() {
        return pickupLat;
    }

    public void setPickupLat(String pickupLat) {
        this.pickupLat = pickupLat;
    }

    public String getPickupLong() {
        return pickupLong;
    }

    public void setPickupLong(String pickupLong) {
        this.pickupLong = pickupLong;
    }

    /**
     * fromLat and fromLong are stored apart from pickupLat and pickupLong. Setting one pair does
     * not fill the other.
     */
    public String getFromLat() {
        return fromLat;
    }

    public void setFromLat(String fromLat) {
        this.fromLat = fromLat;
    }

    public String getFromLong() {
        return fromLong;
    }

    public void setFromLong(String fromLong) {
        this.fromLong = fromLong;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getIsPending() {
        return isPending;
    }

    public void setIsPending(String isPending) {
        this.isPending = isPending;
    }


    /**
     * Returns whatever setStars last stored, or 0 if it was never called.
     */
    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDbAccepted() {
        return dbAccepted;
    }

    public void setDbAccepted(String dbAccepted) {
        this.dbAccepted = dbAccepted;
    }

    /**
     * Returns 0.0f until setStoreChangeAmt is called. Like the other float getters, it cannot tell
     * "unset" apart from zero.
     */
    public float getStoreChangeAmt() {
        return storeChangeAmt;
    }

    public void setStoreChangeAmt(float storeChangeAmt) {
        this.storeChangeAmt = storeChangeAmt;
    }

    public float getStoreCod() {
        return storeCod;
    }

    public void setStoreCod(float storeCod) {
        this.storeCod = storeCod;
    }

    public float getStoreDistance() {
        return storeDistance;
    }

    public void setStoreDistance(float storeDistance) {
        this.storeDistance = storeDistance;
    }

    /**
     * Returns the stored delivery charge as it was set. Nothing here adds in storeCod or
     * storeExtraharge.
     */
    public float getStoreDeliveryChagre() {
        return storeDeliveryChagre;
    }

    public void setStoreDeliveryChagre(float storeDeliveryChagre) {
        this.storeDeliveryChagre = storeDeliveryChagre;
    }

    public float getStoreExtraharge() {
        return storeExtraharge;
    }

    public void setStoreExtraharge(float storeExtraharge) {
        this.storeExtraharge = storeExtraharge;
    }

    /**
     * Gives the same value as reading the public random_pickup field directly.
     */
    public String getRandom_pickup() {
        return random_pickup;
    }

    public void setRandom_pickup(String random_pickup) {
        this.random_pickup = random_pickup;
    }

    public String getPick_address() {
        return pick_address;
    }

    public void setPick_address(String pick_address) {
        this.pick_address = pick_address;
    }

    /**
     * Returns null until setPrevId is called or the package-visible field is written.
     */
    public String getPrevId() {
        return prevId;
    }

    public void setPrevId(String prevId) {
        this.prevId = prevId;
    }

    public String getDbNumber() {
        return dbNumber;
    }

    public void setDbNumber(String dbNumber) {
        this.dbNumber = dbNumber;
    }

    public String getAcceptedTime() {
        return acceptedTime;
    }

    public void setAcceptedTime(String acceptedTime) {
        this.acceptedTime = acceptedTime;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getAcceptedDate() {
        return acceptedDate;
    }

    public void setAcceptedDate(String acceptedDate) {
        this.acceptedDate = acceptedDate;
    }

    public String getPickedDate() {
        return pickedDate;
    }

    public void setPickedDate(String pickedDate) {
        this.pickedDate = pickedDate;
    }

    public String getDeliveredDate() {
        return deliveredDate;
    }

    public void setDeliveredDate(String deliveredDate) {
        this.deliveredDate = deliveredDate;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPickedTime() {
        return pickedTime;
    }

    public void setPickedTime(String pickedTime) {
        this.pickedTime = pickedTime;
    }

    public String getDeliveredtime() {
        return deliveredtime;
    }

    public void setDeliveredtime(String deliveredtime) {
        this.deliveredtime = deliveredtime;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getDelivery_boy_number() {
        return delivery_boy_number;
    }

    public void setDelivery_boy_number(String delivery_boy_number) {
        this.delivery_boy_number = delivery_boy_number;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDelivery_amount() {
        return delivery_amount;
    }

    public void setDelivery_amount(String delivery_amount) {
        this.delivery_amount = delivery_amount;
    }

    public String getDeliveryArea() {
        return deliveryArea;
    }

    public void setDeliveryArea(String deliveryArea) {
        this.deliveryArea = deliveryArea;
    }

    public String getCash() {
        return cash;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    /**
     * Stores the multiple-order marker as given. Since it is a String, a caller can store any text
     * or null.
     */
    public void setIsMultiple(String isMultiple)
    {
        this.isMultiple = isMultiple;
    }
    public String getIsMultiple()
    {
        return isMultiple;
    }
}
