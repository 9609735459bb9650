/*
 * A temporary resource whose close may fail with any exception.
 */
package tempfile;

public interface TempResource {
    void close() throws Exception;
}
