package com.payu.ppiscanner.network

import com.payu.ppiscanner.awaitMain
import com.payu.ppiscanner.interfaces.OutletResultListener
import com.payu.ppiscanner.interfaces.TimedResultListener
import com.payu.ppiscanner.model.OutletTxnDetails
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpRequestExecutorTest {
    private val server = MockWebServer()
    private val outcomes = mutableListOf<Any>()
    private val callback = object : TimedResultListener {
        override fun onSuccess(response: Any, timeTaken: Long) { outcomes += response }
        override fun onFailure(errorCode: Int, errorMessage: String, timeTaken: Long) { outcomes += errorCode to errorMessage }
    }

    @After
    fun stopServer() {
        server.shutdown()
    }

    private fun config(url: String? = server.url("/api/v1/outlet").toString()) = RequestConfig().apply {
        this.url = url
        params = hashMapOf("id" to "7")
        headers = hashMapOf("date" to "Thu, 17 Dec 2026 10:00:00 GMT")
        contentType = "application/json"
    }

    private fun outcomeOf(response: MockResponse): Any {
        server.enqueue(response)
        outcomes.clear()
        HttpRequestExecutor().execute("GET", config(), callback)
        awaitMain { outcomes.isNotEmpty() }
        return outcomes.single()
    }

    @Test
    fun aGetCarriesTheParamsAndHeadersAndAJsonReplyIsPassedOn() {
        assertEquals("{\"status\":1}", outcomeOf(MockResponse().setBody("{\"status\":1}")))
        val request = server.takeRequest()
        assertEquals("/api/v1/outlet?id=7", request.path)
        assertEquals("Thu, 17 Dec 2026 10:00:00 GMT", request.getHeader("date"))
        assertEquals("application/json", request.getHeader("accept"))
    }

    @Test
    fun statusCodesAreCheckedIn504Then5xxThenJsonOrder() {
        val generic = "Something went wrong, please try again"
        assertEquals(504 to "Gateway timeout.", outcomeOf(MockResponse().setResponseCode(504).setBody("{}")))
        assertEquals(500 to generic, outcomeOf(MockResponse().setResponseCode(503).setBody("{\"status\":1}")))
        assertEquals(400 to "Outlet not found", outcomeOf(MockResponse().setResponseCode(400).setBody("{\"message\":\"Outlet not found\"}")))
        assertEquals(400 to generic, outcomeOf(MockResponse().setResponseCode(400).setBody("{\"status\":0}")))
        assertEquals(500 to generic, outcomeOf(MockResponse().setBody("<html>busy</html>")))
        assertEquals(500 to generic, outcomeOf(MockResponse().setResponseCode(401).setBody("{\"message\":\"no\"}")))
    }

    @Test
    fun postAMissingUrlAndATransportFailureAreReportedAsCodeOne() {
        HttpRequestExecutor().execute("POST", config(), callback)
        HttpRequestExecutor().execute("GET", config(url = ""), callback)
        assertEquals(listOf(1 to "Request body missing", 1 to "API endpoint path missing"), outcomes)

        outcomes.clear()
        val url = config().url
        server.shutdown()
        HttpRequestExecutor().execute("GET", config(url), callback)
        awaitMain { outcomes.isNotEmpty() }
        assertEquals(listOf(1 to "Something went wrong, please try again"), outcomes)
    }

    @Test
    fun outletRepliesAreParsedOrTurnedIntoFailures() {
        val results = mutableListOf<Any>()
        val listener = object : OutletResultListener {
            override fun onSuccess(response: Any) { results += response }
            override fun onFailure(errorCode: Int, errorMessage: String) { results += errorCode to errorMessage }
        }
        val callback = OutletDetailsFetcher.OutletDetailsCallback(ApiContext(), listener)
        callback.onSuccess("{\"status\":1,\"result\":{\"id\":7,\"merchantId\":9,\"outletName\":\"Kiosk\"}}", 0)
        callback.onSuccess("{\"status\":1,\"message\":\"ok\"}", 0)
        callback.onSuccess("{\"status\":0,\"message\":\"Outlet blocked\"}", 0)
        callback.onSuccess("{\"status\":0}", 0)
        callback.onFailure(504, "Gateway timeout.", 0)

        val outlet = results[0] as OutletTxnDetails
        assertEquals(listOf(7, 9, "Kiosk"), listOf(outlet.id, outlet.merchantId, outlet.outletName))
        assertFalse(outlet.isActive!!)
        val generic = "Something went wrong, please try again"
        assertEquals(listOf(1 to generic, 1 to "Outlet blocked", 1 to generic, 504 to "Gateway timeout."), results.drop(1))
    }
}
