/*
 * Holds one package booking as a bean. It stores pickup and drop details, charges, cash to collect
 * and change to give, a status, sequence and parent ids, and placed and accepted timestamps.
 * Almost every accessor just stores or returns its field. setDropCity differs: it trims the text
 * before storing it. The pickup coordinates are strings, while the destination coordinates are
 * doubles and so read as 0.0 when unset. It implements Serializable so a filled-in package can be
 * passed whole, and toString gives a short summary built from two fields.
 */
package shop.app.quickliBusiness.Data;

import java.io.Serializable;

public class PackageModel implements Serializable{

    private String pickupPhone,pickupAddress,destinationAddress,destinationGoogleAddress,orderType;
    /**
     * orderParent is a boxed Boolean, so it can be null as well as true or false. Unboxing a null
     * from getOrderParent into a boolean throws NullPointerException.
     */
    private Boolean orderParent;
    /**
     * The pickup coordinates are kept as text, while the destination coordinates on the next line
     * are doubles. Code that handles both must convert one of them.
     */
    private String pickupLat,pickupLong;
    private double destinationLat,destinationLong;
    /**
     * Store charges are strings with no parsing here. Any total has to be worked out by the
     * caller.
     */
    private String storeDeliveryCharge,storeDistanceCharge,storeCODCharge,storeExtraCharge;
    private String phoneNumber,pickCity,weight,orderId,acceptedTime,acceptedDate,date,time,deliveryId,dropCity,distance,placedDate,placedTime;
    private String cashToCollect,changeToGive,orderStatus,deliveryBoyAmount,cashToCollectLabel,parentId,isMultiple,sequenceNumber,randomPickupComment;
    /**
     * A primitive boolean that starts false, so a package counts as not being edited until
     * setPackageGettingEdited(true) is called.
     */
    private boolean isPackageGettingEdited;
    /**
     * isRandom is a String, not a boolean. Checks on it compare text, and it reads as null when
     * unset.
     */
    private String isRandom;

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public Boolean getOrderParent() {
        return orderParent;
    }

    public void setOrderParent(Boolean orderParent) {
        this.orderParent = orderParent;
    }

    public String getIsMultiple() {
        return isMultiple;
    }

    public void setIsMultiple(String isMultiple) {
        this.isMultiple = isMultiple;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }


    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Follows the bean "is" naming for boolean getters, so the getter is isPackageGettingEdited
     * and the setter drops the "is".
     */
    public boolean isPackageGettingEdited() {
        return isPackageGettingEdited;
    }

    public void setPackageGettingEdited(boolean packageGettingEdited) {
        isPackageGettingEdited = packageGettingEdited;
    }


    public String getAcceptedTime() {
        return acceptedTime;
    }

    public void setAcceptedTime(String acceptedTime) {
        this.acceptedTime = acceptedTime;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDeliveryId() {
        return deliveryId;
    }

    public void setDeliveryId(String deliveryId) {
        this.deliveryId = deliveryId;
    }

    public String getPickupPhone() {
        return pickupPhone;
    }

    public void setPickupPhone(String pickupPhone) {
        this.pickupPhone = pickupPhone;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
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

    public String getIsRandom() {
        return isRandom;
    }

    public void setIsRandom(String isRandom) {
        this.isRandom = isRandom;
    }

    public String getDropCity() {
        return dropCity;
    }

    public void setDropCity(String dropCity) {
        // Leading and trailing whitespace is removed before storing, so "  Zone A " is stored as
        // "Zone A". A null argument throws NullPointerException here because trim is called on it.
        this.dropCity = dropCity.trim();
    }


    public String getCashToCollectLabel() {
        return cashToCollectLabel;
    }

    public void setCashToCollectLabel(String cashToCollectLabel) {
        this.cashToCollectLabel = cashToCollectLabel;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }


    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }


    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getStoreDeliveryCharge() {
        return storeDeliveryCharge;
    }

    public void setStoreDeliveryCharge(String storeDeliveryCharge) {
        this.storeDeliveryCharge = storeDeliveryCharge;
    }

    public String getStoreDistanceCharge() {
        return storeDistanceCharge;
    }

    public void setStoreDistanceCharge(String storeDistanceCharge) {
        this.storeDistanceCharge = storeDistanceCharge;
    }

    public String getStoreCODCharge() {
        return storeCODCharge;
    }

    public void setStoreCODCharge(String storeCODCharge) {
        this.storeCODCharge = storeCODCharge;
    }

    public String getStoreExtraCharge() {
        return storeExtraCharge;
    }

    public void setStoreExtraCharge(String storeExtraCharge) {
        this.storeExtraCharge = storeExtraCharge;
    }

    public String getDeliveryBoyAmount() {
        return deliveryBoyAmount;
    }

    public void setDeliveryBoyAmount(String deliveryBoyAmount) {
        this.deliveryBoyAmount = deliveryBoyAmount;
    }


    public String getRandomPickupComment() {
        return randomPickupComment;
    }

    public void setRandomPickupComment(String randomPickupComment) {
        this.randomPickupComment = randomPickupComment;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }



    public String getDestinationGoogleAddress() {
        return destinationGoogleAddress;
    }

    public void setDestinationGoogleAddress(String destinationGoogleAddress) {
        this.destinationGoogleAddress = destinationGoogleAddress;
    }


    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCashToCollect() {
        return cashToCollect;
    }

    public void setCashToCollect(String cashToCollect) {
        this.cashToCollect = cashToCollect;
    }


    public String getChangeToGive() {
        return changeToGive;
    }

    public void setChangeToGive(String changeToGive) {
        this.changeToGive = changeToGive;
    }

    /**
     * Stores the destination as a double. A value never set stays 0.0, so an unset destination
     * cannot be told apart from a real latitude of zero.
     */
    public void setDestinationLat(double destinationLat) {
        this.destinationLat = destinationLat;
    }

    public double getDestinationLat() {
        return destinationLat;
    }
    public void setDestinationLong(double destinationLong) {
        this.destinationLong = destinationLong;
    }

    public double getDestinationLong() {
        return destinationLong;
    }

    @Override
    public String toString() {
        // Only phoneNumber and destinationAddress appear, and null fields print as "null". For
        // example, with no phone set and destination "Gate 4", the result is "Submit
        // Package{phone_number : null Destination : Gate 4}".
        return "Submit Package{" +
                "phone_number : " + phoneNumber +
                " Destination : " + destinationAddress +
                '}';
    }

    /**
     * The sequence number is kept as text. Sorting packages by it compares strings unless the
     * caller parses it.
     */
    public void setSequenceNumber(String sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public String getSequenceNumber() {
        return sequenceNumber;
    }

    public void setPickCity(String pickCity) {
        this.pickCity = pickCity;
    }

    public String getPickCity() {
        return pickCity;
    }

    public void setAcceptedDate(String acceptedDate) {
        this.acceptedDate = acceptedDate;
    }

    public String getAcceptedDate() {
        return acceptedDate;
    }



    /**
     * The placed time and placed date are separate strings, set independently like the accepted
     * pair.
     */
    public void setPlacedTime(String placedTime) {
        this.placedTime = placedTime;
    }

    public String getPlacedTime() {
        return placedTime;
    }

    public void setPlacedDate(String placedDate) {
        this.placedDate = placedDate;
    }

    public String getPlacedDate() {
        return placedDate;
    }
}
