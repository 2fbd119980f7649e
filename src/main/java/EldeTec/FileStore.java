/*
 * Contract for a file-oriented handler that records status, warning and notice codes and writes,
 * updates, closes and deletes files or named entries under a directory. The boolean[] parameters
 * let an implementation write a result back into the caller's array.
 */
package EldeTec;

public interface FileStore extends BaseHandler {
    abstract void setStatus(int code, String message);

    abstract void writeRecord(String directory, int recordType, String recordData);

    abstract void setWarning(int code, String message);

    abstract void setNotice(int code, String message);

    abstract void openFile(String directory);

    abstract void writeBytes(String directory, byte[] payload, boolean append);

    abstract void writeEntry(String directory, String entryName, byte[] payload, boolean[] result);

    abstract void closeFile(String directory);

    abstract void updateEntry(String directory, String entryName, byte[] payload, boolean[] result);

    abstract void writeEntryPlain(String directory, String entryName, byte[] payload);

    abstract void removeFile(String directory);

    abstract void deleteFile(String directory);

}
