package shop.app.quickliBusiness;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Permission names are built from the application package, so renaming the package changes
     * them.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="shop.app.quickliBusiness.permission.C2D_MESSAGE";
    }
}
