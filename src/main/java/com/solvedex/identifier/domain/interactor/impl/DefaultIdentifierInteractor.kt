package com.solvedex.identifier.domain.interactor.impl

import android.content.Context
import com.solvedex.identifier.data.repository.AdvertisingIdRepository
import com.solvedex.identifier.data.repository.AndroidIdRepository
import com.solvedex.identifier.data.repository.IdentifierPrefsRepository
import com.solvedex.identifier.domain.entity.IsFirstCreated
import com.solvedex.identifier.domain.interactor.IdentifierInteractor
import com.melletia.plugin.identifier.MelletiaId
import java.util.UUID

/**
 * Identifier 관련 로직을 담당하는 인터랙터 default 구현체
 *
 * Thread-safety.  This class is thread safety only if class
 * [IdentifierInteractor]'s functions are not called multiple threads
 * at the same time.
 *
 * @constructor
 *
 * @param advertisingIdRepository 광고 ID 저장소
 * @param identifierPrefsRepository 식별자 정보 Prefs
 * @param androidIdRepository Android ID 저장소
 */
internal class DefaultIdentifierInteractor(
    private val advertisingIdRepository: AdvertisingIdRepository,
    private val identifierPrefsRepository: IdentifierPrefsRepository,
    private val androidIdRepository: AndroidIdRepository
) : IdentifierInteractor {
    /**
     * This prefs key holds the persisted install ID. Changing it orphans the stored value, and
     * every existing install would get a new ID.
     */
    private val appInstalledKey: String = "melletiaId"
    private var cachedAppInstalledId: String? = null

    /**
     * Identifier 관련하여 초기화 작업을 진행합니다.
     *
     * Identifier 초기화가 완료되었는지에 대한 Callback은 제공하지 않습니다.
     *
     * @param context 환경과 관련된 정보 및 애플리케이션 리소스에 접근할 수 있는 인터페이스
     */
    override fun initialize(context: Context) {
        // These only start initialisation. Advertising info arrives asynchronously, so
        // getAdvertisingId may return its fallback right after this.
        advertisingIdRepository.initialize(context)
        identifierPrefsRepository.initialize(context)
        androidIdRepository.initialize(context)
        MelletiaId.onCreate(context)
    }

    /**
     * 유저의 광고 ID를 반환합니다.
     *
     * AdID(Advertising ID, Android)를 반환합니다.
     */
    override fun getAdvertisingId(): String = advertisingIdRepository.getId()

    /**
     * 광고 추적 여부를 반환합니다.
     *
     * 환경 설정에서 개인화된 광고를 수락하거나, 비수락 했는지 확인합니다.
     *
     * @return 광고 추적이 가능한 경우 `true`, 환경 설정에서 비수락한 경우 `false`
     */
    override fun isAdTrackingEnabled(): Boolean = advertisingIdRepository.isAdTrackingEnabled()

    /**
     * 로컬 앱 스토리지에 저장된 고유 ID를 반환합니다.
     *
     * 최초 생성한 ID는 로컬 스토리지에 저장되어 반환합니다.
     * 앱 재시작시에도 동일한 ID를 반환합니다.
     *
     * @param isFirstCreated 최초 생성 여부를 사용자에게 Boolean 형태로 전달하여 인식케 합니다.
     *
     * @return 로컬 앱 스토리지에 저장된 유저의 고유 ID Type : [String]
     */
    override fun getAppInstalledId(isFirstCreated: IsFirstCreated): String {
        // After the first call, the ID is served from memory and the caller is always told it was
        // not first created.
        val cachedId = this.cachedAppInstalledId
        if (cachedId != null) {
            isFirstCreated.set(false)
            return cachedId
        }

        var newId = identifierPrefsRepository.get(appInstalledKey)

        var isNewTime = false
        // An empty stored value counts as "never created". A fresh UUID is persisted before it is
        // cached, so a restart returns the same ID.
        if (newId.isEmpty()) {
            newId = UUID.randomUUID().toString()
            identifierPrefsRepository.set(appInstalledKey, newId)
            isNewTime = true
        }
        cachedAppInstalledId = newId
        // 최초의 ID 생성 여부를 변경시킨다. true/false
        isFirstCreated.set(isNewTime)
        return newId
    }

    /**
     * [MelletiaId]가 제공하는 고유 값을 반환합니다.
     *
     * @return 고유 ID Type : [String]
     */
    override fun getMelletiaId(): String = MelletiaId.get()

    /**
     * Android ID를 리턴합니다.
     *
     * @return The Android ID Type :[String]
     */
    override fun getAndroidId(): String = androidIdRepository.getId()
}
