/*
 * An immutable place record, holding a name, address, phone and map point, built through the
 * nested Builder. For serialization it keeps plain coordinate doubles, and readResolve rebuilds
 * the object so the map point comes back.
 */
package com.velsalor.driver.data;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class Location implements Serializable {
    public final String name;
    public final String address;
    public final String phone;
    /**
     * The map point is no Serializable type: it is left out of the serialized form, which keeps
     * its coordinates below, and made anew from them when read back.
     */
    public final transient LatLng geoPoint;
    private final double latitude;
    private final double longitude;

    private Location(Builder builder) {
        this.name=builder.mName;
        this.address=builder.mAddress;
        this.phone=builder.mPhone;
        this.geoPoint=new LatLng(builder.mLatitude,builder.mLongitude);
        // The doubles are copied from the built LatLng, so the stored coordinates always match the
        // map point.
        this.latitude=geoPoint.latitude;
        this.longitude=geoPoint.longitude;
    }

    /**
     * After deserialization the final transient geoPoint is null. Returning a fresh instance built
     * from the saved doubles hands the caller a complete object in its place.
     */
    private Object readResolve() {
        return new Builder().setName(name).setAddress(address).setPhone(phone)
                .setLatitude(latitude).setLongitude(longitude).build();
    }
    /**
     * Unset fields keep their defaults: null strings, and 0.0 for the coordinates, so a build
     * without coordinates gives the point 0,0.
     */
    public final static class Builder implements Serializable{
        String mName;
        String mAddress;
        String mPhone;
        double mLatitude;
        double mLongitude;
        public Builder setName(String name) {
            this.mName=name;
            return this;
        }

        public Builder setAddress(String address) {
            this.mAddress=address;
            return this;
        }

        public Builder setPhone(String phone) {
            this.mPhone=phone;
            return this;
        }

        public Builder setLatitude(double latitude) {
            this.mLatitude=latitude;
            return this;
        }

        public Builder setLongitude(double longitude) {
            this.mLongitude=longitude;
            return this;
        }

        public Location build() {
            return new Location(this);
        }
    }
}
