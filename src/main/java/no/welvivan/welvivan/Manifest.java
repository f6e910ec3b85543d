package no.welvivan.welvivan;

/* Holds the permission names used by the app */
public final class Manifest {
    /* Permission name constants */
    public static final class permission {
        // Permissions (Not in R.java)
        public static final String C2D_MESSAGE = "no.welvivan.welvivan.permission.C2D_MESSAGE";
        /**
         * Full permission strings for places that need a String rather than an R constant.
         */
        public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
        public static final String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    }
}
