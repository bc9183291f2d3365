/*
 * Stand-in for the document host the SSO channel's document preview opens (README: Stand-ins): an
 * HTTPS server on this machine (the JDK's HttpsServer) serving the documents it holds: an image (a
 * PNG drawn at start), a text file, a PDF and an office document. /documents/<name> serves a
 * document itself; /<viewer>/<name> (the preview endpoints) serves a page showing it, an office
 * document being held as its page. A name it does not hold is not found (404). Its certificate, for
 * localhost, is self-signed and made at start with the JDK's keytool; [ssl] serves it and trusts it.
 */
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.security.Security
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

class DocumentHost(port: Int) {

    /** The documents held, by name: their content type and bytes. */
    val documents = ConcurrentHashMap<String, Pair<String, ByteArray>>().apply {
        put("scan.png", "image/png" to png())
        put("notes.txt", "text/plain; charset=utf-8" to "Visit notes\nBlood pressure 120/80, pulse 72.\n".toByteArray())
        put("report.pdf", "application/pdf" to pdf("Lab report: all values in range."))
        put("plan.docx", "text/html" to "<html><body><h1>Care plan</h1><p>Walk 30 minutes a day.</p></body></html>".toByteArray())
    }

    /** Where each request is reported as it arrives (the start prints them). */
    @Volatile var log: (String) -> Unit = {}

    /** TLS over a self-signed certificate for localhost, made at start (JSSE's own provider, whatever else is installed). */
    val ssl: SSLContext = run {
        val password = "documenthost".toCharArray()
        val file = File.createTempFile("documenthost", ".p12").apply { delete(); deleteOnExit() }
        val keytool = ProcessBuilder(File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair", "-alias", "localhost",
            "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-validity", "2",
            "-storetype", "PKCS12", "-keystore", file.path, "-storepass", String(password))
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
        check(keytool.waitFor() == 0) { "keytool failed" }
        val store = KeyStore.getInstance("PKCS12", "SUN").apply { file.inputStream().use { load(it, password) } }
        val keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE").apply { init(store, password) }
        val trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE").apply { init(store) }
        SSLContext.getInstance("TLS", "SunJSSE").apply {
            init(keys.keyManagers, trust.trustManagers, null)
            // JSSE makes its table of key-exchange groups once per JVM, from the first provider's EC
            // parameters; Conscrypt (which Robolectric installs first) lacks some, so the JDK's make it.
            val conscrypt = Security.getProvider("Conscrypt")
            val position = Security.getProviders().indexOf(conscrypt) + 1
            conscrypt?.let { Security.removeProvider(it.name) }
            try { createSSLEngine() } finally { conscrypt?.let { Security.insertProviderAt(it, position) } }
        }
    }

    private val server = HttpsServer.create(InetSocketAddress("localhost", port), 0).apply {
        httpsConfigurator = HttpsConfigurator(ssl)
        createContext("/") { exchange -> exchange.use { handle(it) } }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/').split('/')
        log("document host ${exchange.requestMethod} ${exchange.requestURI.path} x-cli-msg ${exchange.requestHeaders.getFirst("x-cli-msg")}")
        val document = documents[path.last()]?.takeIf { path.size == 2 }
        val (status, type, body) = when {
            document == null -> Triple(404, "text/plain", "Not found".toByteArray())
            path[0] == "documents" || document.first == "text/html" -> Triple(200, document.first, document.second)
            else -> Triple(200, "text/html", "<html><body><embed src=\"/documents/${path[1]}\" type=\"${document.first}\"></body></html>".toByteArray())
        }
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }

    /** A 64x48 picture: a blue field with a yellow bar. */
    private fun png() = ByteArrayOutputStream().also { out ->
        val image = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 64) for (y in 0 until 48) image.setRGB(x, y, if (y in 18..29) 0xFFD700 else 0x1E64C8)
        ImageIO.write(image, "png", out)
    }.toByteArray()

    /** A one-page PDF showing [text]. */
    private fun pdf(text: String): ByteArray {
        val content = "BT /F1 12 Tf 20 50 Td ($text) Tj ET"
        val objects = listOf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 100] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length ${content.length} >>\nstream\n$content\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, body -> out.length.also { out.append("${i + 1} 0 obj\n$body\nendobj\n") } }
        val xref = out.length
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
        return out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n").toString().toByteArray()
    }
}
