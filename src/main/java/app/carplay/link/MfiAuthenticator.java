package app.carplay.link;

/**
 * An authentication session that supplies the MFi certificate handed to the CarPlay core.
 */
public abstract class MfiAuthenticator {
    /**
     * Certificate of the last session that read one; null until then.
     */
    public static byte[] certificate = null;

    /**
     * Keeps the session open while a phone is being connected.
     */
    public abstract void keepAlive();
}
