package mengine.font;

/**
 * Instances of this class are objects that can be saved to and restored from a persistent
 * storage.
 */
public interface Serializable {
}
