package galnofen.android.core.services;

// Reversible string encryption; null in gives null out.
public interface Encryptor {
    String encrypt(String plain);

    String decrypt(String encrypted);
}
