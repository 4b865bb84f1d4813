// Stand-in for the SDK maker's gateway and reception servers, which can't be had: one small HTTP
// server on localhost whose answers are computed from each request and a data file.
package com.solvedex.stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

/**
 * Serves the gateway (POST /v1/route, answering this same server as every address) and the
 * reception server (/v4/metadata, /v4/deviceidp, /v4/deviceidp/delete, and the terms pages
 * under /terms/). The data file (see [DATA_FILE]) is read on each request: api key, minimum app
 * version, maintenance, allowed IdPs, terms per region and language, region per country and the
 * device accounts per device secret. Deleted accounts are remembered while the server runs.
 */
class ServerStandIn private constructor(private val dataFile: File, private val server: HttpServer) {
    /** The base URL to put in the manifest's com.melletia.plugin.GatewayUrl. */
    val url: String get() = "http://localhost:${server.address.port}/"

    private val deleted = mutableSetOf<Pair<String, Long>>()

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val data = JsonParser.parseString(dataFile.readText()).asJsonObject
        if (path.startsWith("/terms/")) {
            return reply(exchange, 200, "text/html", "<html><body><h1>Terms ${path.substringAfterLast('/')}</h1></body></html>")
        }
        val body = exchange.requestBody.reader().readText().ifBlank { "{}" }.let { JsonParser.parseString(it).asJsonObject }
        val answer = if (exchange.requestHeaders.getFirst("X-SolveDex-Api-Key") != data.str("api_key")) code(1001) else when (path) {
            "/v1/route" -> route(body, exchange.requestHeaders.getFirst("X-SolveDex-Env"))
            "/v4/metadata" -> metadata(body, data)
            "/v4/deviceidp" -> code(0).apply { add("device_idps", JsonArray().apply { accounts(body.str("device_secret"), data).forEach { add(it) } }) }
            "/v4/deviceidp/delete" -> delete(body, data)
            else -> null
        }
        reply(exchange, if (answer == null) 404 else 200, "application/json", (answer ?: code(1004)).toString())
    }

    private fun route(request: JsonObject, env: String?): JsonObject {
        if (request.str("platform") != "android" || request.str("app_version").isEmpty()) return code(1000)
        return code(0).apply {
            addProperty("env", env ?: "DEV")
            addProperty("infra", "localhost")
            add("oven_endpoints", JsonObject().apply { listOf("account", "logging", "ingame").forEach { addProperty(it, url) } })
        }
    }

    /** Region from the country, terms from region and language (else English), update from the app version. */
    private fun metadata(request: JsonObject, data: JsonObject): JsonObject {
        val region = data["regions"].asJsonObject.str(request.str("fallback_country_code").uppercase()).ifEmpty { "global" }
        val byLanguage = data["terms"].asJsonObject[region]?.asJsonObject
        val contents = (byLanguage?.get(request.str("language")) ?: byLanguage?.get("en") ?: JsonArray()).deepCopy().asJsonArray
        contents.forEach { it.asJsonObject.run { if (str("url").isNotEmpty()) addProperty("url", url + str("url")) } }
        return code(0).apply {
            add("cache_ttl", data["cache_ttl"])
            add("maintenance", data["maintenance"])
            add("update", JsonObject().apply {
                addProperty("force_update", isOlder(request.str("app_version"), data.str("min_app_version")))
                add("url", data["update_url"])
            })
            add("terms", JsonObject().apply {
                addProperty("state", if (contents.isEmpty) "none" else "must_open")
                addProperty("region", region)
                add("contents", contents)
            })
            add("allowed_idps", data["allowed_idps"])
            add("device_idp_login_enabled", data["device_idp_login_enabled"])
        }
    }

    private fun delete(request: JsonObject, data: JsonObject): JsonObject {
        val key = request.str("device_secret") to request["member_id"].asLong
        if (accounts(key.first, data).none { it.asJsonObject["member_id"].asLong == key.second }) return code(1004)
        deleted += key
        return code(0)
    }

    private fun accounts(secret: String, data: JsonObject) =
        (data["device_accounts"].asJsonObject[secret]?.asJsonArray ?: JsonArray())
            .filter { (secret to it.asJsonObject["member_id"].asLong) !in deleted }

    private fun isOlder(version: String, minimum: String): Boolean {
        val parts = { v: String -> v.split('.').map { it.toIntOrNull() ?: 0 } }
        val (a, b) = parts(version) to parts(minimum)
        val diff = (0 until maxOf(a.size, b.size)).map { a.getOrElse(it) { 0 } - b.getOrElse(it) { 0 } }.firstOrNull { it != 0 }
        return (diff ?: 0) < 0
    }

    private fun code(code: Int) = JsonObject().apply { addProperty("code", code) }

    private fun JsonObject.str(key: String): String = get(key)?.takeUnless { it.isJsonNull }?.asString ?: ""

    private fun reply(exchange: HttpExchange, status: Int, type: String, text: String) {
        val bytes = text.toByteArray()
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** The data file beside this one, relative to the project's root. */
        const val DATA_FILE = "stubs/com/solvedex/stub/server/server-data.json"

        /** Starts serving [dataFile] on localhost; port 0 picks a free port (see [url]). */
        @JvmStatic
        fun start(dataFile: String = DATA_FILE, port: Int = 0): ServerStandIn {
            val server = HttpServer.create(InetSocketAddress("localhost", port), 0)
            return ServerStandIn(File(dataFile), server).also { standIn ->
                server.createContext("/") { standIn.handle(it) }
                server.start()
            }
        }

        /** Arguments: [data file] [port, default 8080 as in the manifest]. */
        @JvmStatic
        fun main(args: Array<String>) {
            val standIn = start(args.getOrElse(0) { DATA_FILE }, args.getOrNull(1)?.toInt() ?: 8080)
            println("server stand-in on ${standIn.url}")
        }
    }
}
