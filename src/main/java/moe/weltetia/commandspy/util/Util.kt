/*
 * String helpers for joining an array tail and splitting at a delimiter, plus X.509 certificate
 * loading from the classpath.
 */
package moe.weltetia.commandspy.util

import moe.weltetia.commandspy.Main
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

class Util private constructor() {

    companion object {
        /**
         * Joins from startIndex onward, with delimiters only between elements; ["a","b","c"], ",",
         * 1 gives "b,c".
         */
        fun join(a: Array<String>, delimiter: String, startIndex: Int): String {
            var result = ""
            var i = startIndex
            while (i <= a.size - 1) {
                result += a[i] + if (i != a.size - 1) delimiter else ""
                i++
            }
            return result
        }

        val util = Util()
    }

    /**
     * Splits at the first delimiter: part 0 gives the text before it and any other part gives the
     * text after it, so "k=v" gives "k" or "v".
     */
    fun sit(iStr: String, delimiter: Char, part: Int): String {
        if (part == 0) {
            if (!iStr.contains(delimiter))
                return iStr
        } else {
            if (!iStr.contains(delimiter))
                return ""
        }
        return if (part == 0) iStr.substring(0, iStr.indexOf(delimiter)) else iStr.substring(iStr.indexOf(delimiter) + 1, iStr.length)
    }

    /**
     * Reads the resource through Main's class loader and parses it as an X.509 certificate.
     */
    fun getPemResource(path: String): X509Certificate {
        val ins = Main::class.java.classLoader.getResource(path).openStream()
        val f = CertificateFactory.getInstance("X.509")
        return f.generateCertificate(ins) as X509Certificate
    }

}
