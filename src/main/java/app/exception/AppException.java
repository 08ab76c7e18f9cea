/*
 * A checked exception that carries only a message, thrown when processing cannot continue.
 */
package app.exception;

/**
 * アプリ内で処理を続けられない場合の例外
 */
public class AppException extends Exception {

    public AppException(String message) {
        super(message);
    }
}
