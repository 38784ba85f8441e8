/*
 * Stand-in for the maker's outlet-details API (the UAT and production hosts the SDK names), which
 * can't be had here: a small working replacement on okhttp's MockWebServer. It answers
 * GET /api/v1/outlet?id=<id> from a small outlet table, after checking that the request carries a
 * date header and an authorization header that names a known merchant key and the HMAC-SHA512
 * signature of "|<date>|" under that merchant's secret. Replies are the JSON the SDK reads:
 * {"status":1,"message":...,"result":{...}}, HTTP 400 with a message for an unknown id, HTTP 401
 * with a message for a missing or wrong signature.
 *
 * The SDK's hosts are fixed https:// names, so start() routes the JVM to this server: a proxy
 * selector sends those two hosts to it (it answers CONNECT and then speaks TLS), and a trust store
 * holding its certificate is named by the javax.net.ssl.trustStore properties.
 */
package outletserver

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.security.KeyStore
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class OutletServer : Dispatcher() {

    class Outlet(val id: Int, val merchantId: Int, val name: String, val active: Boolean)

    val server = MockWebServer()
    private val previousSelector = ProxySelector.getDefault()

    fun start(): OutletServer {
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true)
        server.dispatcher = this
        server.start()
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI): List<Proxy> =
                listOf(if (uri.host in HOSTS) server.toProxyAddress() else Proxy.NO_PROXY)

            override fun connectFailed(uri: URI, address: SocketAddress, e: IOException) {}
        })
        return this
    }

    fun stop() {
        ProxySelector.setDefault(previousSelector)
        server.shutdown()
    }

    /** MockWebServer reads tunnel requests until the peeked policy says to start TLS. */
    override fun peek(): MockResponse = tunnel()

    override fun dispatch(request: RecordedRequest): MockResponse {
        if (request.method == "CONNECT") return tunnel()
        val url = request.requestUrl!!
        if (request.method != "GET" || url.encodedPath != "/api/v1/outlet") return reply(404, JSONObject().put("message", "Not found"))
        val date = request.getHeader("date") ?: return reply(401, JSONObject().put("message", "date header missing"))
        val auth = AUTHORIZATION.matchEntire(request.getHeader("authorization") ?: "")
        val secret = auth?.let { MERCHANTS[it.groupValues[1]] }
        if (secret == null || auth.groupValues[2] != sign(secret, "|$date|")) {
            return reply(401, JSONObject().put("message", "Invalid authorization"))
        }
        val outlet = url.queryParameter("id")?.toIntOrNull()?.let { OUTLETS[it] }
            ?: return reply(400, JSONObject().put("status", 0).put("message", "Outlet not found"))
        val result = JSONObject().put("id", outlet.id).put("merchantId", outlet.merchantId)
            .put("outletName", outlet.name).put("isActive", outlet.active)
        return reply(200, JSONObject().put("status", 1).put("message", "Outlet details fetched").put("result", result))
    }

    private fun tunnel() = MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)

    private fun reply(code: Int, body: JSONObject) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString())

    companion object {
        val HOSTS = setOf("pp22api.scanner.example", "info.scanner.example")

        /** Merchant key to the secret its signatures are made with. */
        val MERCHANTS = mapOf("demoKey" to "demoSecret")

        val OUTLETS = listOf(
            Outlet(101, 9001, "Chai Corner", true),
            Outlet(102, 9001, "Book Stall", true),
            Outlet(103, 9001, "Closed Kiosk", false),
        ).associateBy { it.id }

        private val AUTHORIZATION =
            Regex("hmac username=\"([^\"]*)\", algorithm=\"sha512\", headers=\"date\", signature=\"([^\"]*)\"")

        private fun sign(secret: String, text: String): String {
            val mac = Mac.getInstance("HmacSHA512")
            mac.init(SecretKeySpec(secret.toByteArray(), "HmacSHA512"))
            return mac.doFinal(text.toByteArray()).joinToString("") { "%02x".format(it) }
        }

        /** One certificate for the JVM's lifetime, trusted through the javax.net.ssl properties. */
        private val certificate: HeldCertificate by lazy {
            val held = HeldCertificate.Builder().apply { HOSTS.forEach { addSubjectAlternativeName(it) } }.build()
            val store = KeyStore.getInstance("PKCS12").apply { load(null, null) }
            store.setCertificateEntry("outlet-server", held.certificate)
            val file = File.createTempFile("outlet-server", ".p12").apply { deleteOnExit() }
            file.outputStream().use { store.store(it, "changeit".toCharArray()) }
            System.setProperty("javax.net.ssl.trustStore", file.path)
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
            held
        }
    }
}
