package app.pridevex.vpncore.hinetxpro.activities

import com.tencent.mmkv.MMKV
import unnamed.StringResolver

// Фабрика для инициализации хранилища MMKV в многопроцессном режиме
class MmkvProvider : () -> MMKV {
    override fun invoke(): MMKV {
        val h = StringResolver.resolve("", "")
        return MMKV.mmkvWithID(h, MMKV.MULTI_PROCESS_MODE)
    }
}
