package ir.belranex.homeremote.core.actioncenter

/**
 * The bare command is "#". SettingsTouchListener puts "Lrn" and the remote's name before it.
 */
class LrnActive : Action("#", "دستگاه در حالت یادگیری ریموت قرار گرفت") {
}
