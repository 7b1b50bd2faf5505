/*
 * Decrypts an AES-encrypted data file chosen by a generation label and passes its text to a
 * listener. startExtracting sets the app-specific documents folder, the generation and a file
 * name, then calls decryptEncryptedFile. That method reads the file and decrypts it with a key
 * decoded from Base64 stored in preferences. saveFile then writes the plain bytes to tempo.json in
 * internal storage, reads them back line by line and gives the joined text, with the generation,
 * to the listener. The private steps rely on the fields that startExtracting sets, so it must run
 * first.
 */
package obvaria.badshah.dragonballx.stringExtractor

import android.content.Context
import android.os.Environment
import android.util.Base64
import android.util.Log

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader

import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import obvaria.badshah.dragonballx.applicationClass.MyApplication
import obvaria.badshah.dragonballx.applicationClass.PreferenceHelper
import obvaria.badshah.dragonballx.interfaces.StingBuilderListener

class JsonExtractor(private val mContext: Context, private var stringBuilderListener: StingBuilderListener) {
    private var relativePath = ""
    private var fileName = ""
    private var generation = ""


    /**
     * Only "Seasons" and "Movies" map to a file name. Any other label leaves fileName empty, so
     * nothing is decrypted and the listener is never called.
     */
    fun startExtracting(generation: String){
        // getExternalFilesDir can return null when shared storage is unavailable, and the !! then
        // throws.
        relativePath = mContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath
        this.generation = generation
        fileName = when(generation) {
            "Seasons" -> {
                "Meta\$\$%3001%**lassan((((Data)))).acc"
            }
            "Movies" -> {
                "Meta\$\$%3000%**lassan((((Data)))).acc"
            }
            else -> {
                ""
            }
        }
        decryptEncryptedFile()
    }

    fun readFile(filePath: String): ByteArray {
        val f = File(filePath)
        val fileData = f.readBytes()
        val bis = BufferedInputStream(FileInputStream(f))
        bis.read(fileData)
        bis.close()
        return fileData
    }

    private fun getSecretKey(): SecretKey{
        val yourKey = Base64.decode(MyApplication.prefs.getString(PreferenceHelper.Key.specialKey, ""), Base64.NO_WRAP)
        return SecretKeySpec(yourKey, 0, yourKey.size, "AES")
    }

    fun decrypt(yourKey: SecretKey, fileData: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES", "BC")
        // The IV length is taken from the cipher's block size, so it matches whatever block size
        // the provider reports for AES.
        cipher.init(Cipher.DECRYPT_MODE, yourKey, IvParameterSpec(ByteArray(cipher.blockSize)))
        return cipher.doFinal(fileData)
    }

    private fun decryptEncryptedFile(){
        if (fileName.isNotEmpty()){
            val encryptedData = readFile("$relativePath/$fileName")
            val decryptedData = decrypt(getSecretKey(), encryptedData)
            // Every run writes to the same tempo.json and overwrites it, so each call replaces the
            // previous generation's output.
            saveFile(decryptedData, "${mContext.filesDir.absolutePath}/tempo.json")
        } else if (MyApplication.showLogs){
            Log.e("BADSHAH","JSON Extractor else case working")
        }
    }

    /**
     * Writing and reading back happen one after the other on the calling thread, so the listener
     * is called synchronously before this method returns.
     */
    fun saveFile(fileData: ByteArray, path: String){
        val file = File(path)
        val bos = BufferedOutputStream(FileOutputStream(file, false))
        bos.write(fileData)
        bos.flush()
        bos.close()
        if (MyApplication.showLogs) {
            Log.e("BADSHAH","Decrypted file saved. and path:$path")
        }
        val fis: InputStream = file.inputStream()
        val reader = BufferedReader(InputStreamReader(fis))
        val stringBuilder = StringBuilder()
        var line: String? = null
        // readLine strips line terminators and lines are appended with no separator, so line
        // breaks in the decrypted file are lost in the text given to the listener.
        while (reader.readLine().also { line = it } != null) {
            stringBuilder.append(line)
        }
        reader.close()
        stringBuilderListener.onBuildingString(stringBuilder.toString(), generation)
    }
}
