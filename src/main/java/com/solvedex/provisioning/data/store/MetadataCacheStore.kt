package com.solvedex.provisioning.data.store

import com.solvedex.provisioning.data.dto.MetadataResponse

import java.util.Date

//메모리 캐시 관리를 위한 member variable, method들
internal class MetadataCacheStore {

    //캐시
    private var metadataCache: MetadataCache? = null

    /**
     * 메타데이터 캐시 정보를 가져온다
     */
    fun getCachedMetadata(): MetadataCache? {
        return metadataCache?.apply {
            val nowTime = Date(System.currentTimeMillis())
            // Elapsed whole seconds; e.g. received 25,400 ms ago gives 25, which exceeds the
            // default ttl of 20.
            val diffTime = (nowTime.time - receiveTime.time) / 1000

            if (diffTime > cacheTtl) {
                // An expired entry is cleared on read, so the next read also returns null until
                // updateMetadata runs again.
                deleteCache()
                return null
            }
        }
    }

    /**
     * 메타데이터 정보를 업데이트한다
     */
    fun updateMetadata(data: MetadataResponse) {
        // Each update replaces the entry and resets cacheTtl to 20, so updateTtl must be called
        // after this, not before.
        metadataCache = MetadataCache(
            response = data,
            receiveTime = Date(System.currentTimeMillis())
        )
    }

    /**
     * 메타데이터 캐시의 ttl 값을 업데이트한다
     */
    fun updateTtl(ttl: Long) {
        // No-op when nothing is cached; zero or negative ttl falls back to 20 seconds.
        metadataCache?.apply {
            if (ttl <= 0) {
                cacheTtl = 20
            } else {
                cacheTtl = ttl
            }
        }
    }

    /**
     * 메타데이터 캐시를 삭제한다
     */
    fun deleteCache() {
        metadataCache = null
    }
}
