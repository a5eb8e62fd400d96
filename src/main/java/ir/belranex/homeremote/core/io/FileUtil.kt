/*
 * Stores and loads strings as encrypted text files inside the app's private files directory. The
 * key and salt are built from the same four device Build fields in different orders, so files
 * written on one device decrypt only where those fields match. Each write encrypts the whole
 * string, and each read decrypts the whole file content. Callers pass bare file names, which are
 * resolved against filesDir.
 */
package ir.belranex.homeremote.core.io

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import se.simbio.encryption.Encryption

class FileUtil(context: Context) {

    val key = android.os.Build.DISPLAY +
            android.os.Build.DEVICE +
            android.os.Build.MANUFACTURER +
            android.os.Build.MODEL

    val salt = android.os.Build.MANUFACTURER +
            android.os.Build.MODEL +
            android.os.Build.DISPLAY +
            android.os.Build.DEVICE

    val iv = ByteArray(16)

    private var encryption = Encryption.getDefault(key, salt, iv)

    private var mainDir = context.filesDir

    /**
     * Returns the sentinel text "not found" for a missing file, and null when the stored text
     * fails to decrypt, so callers must handle the two cases differently.
     */
    fun read(file: String): String?
    {
        return when (exists(file)) {
            true -> {
                val data: String = FileInputStream(File(mainDir, file)).bufferedReader().use {
                    it.readText()
                }
                encryption.decryptOrNull(data)
            }
            false -> {
                "not found"
            }
        }
    }

    /**
     * With append true, a new encrypted string is added after the existing one, and read decrypts
     * the combined content as one value.
     */
    fun write(data: String, file: String, append: Boolean = false)
    {
        FileOutputStream(File(mainDir, file), append).use { fs ->
            fs.write(encryption.encryptOrNull(data).toByteArray())
        }
    }

    fun delete(file: String)
    {
        File(mainDir, file).delete()
    }

    fun exists(name: String): Boolean
    {
        return File(mainDir, name).exists()
    }
}
