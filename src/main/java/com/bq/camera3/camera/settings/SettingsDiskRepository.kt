/*
 * Saves a SettingsState into a folder as a line-based text file plus a small JSON version file,
 * and reads it back. Writing records targetVersion, serializes each persistent setting through
 * SettingsSerializer into a temporary file, then renames that file over settings.txt. Reading
 * compares the stored version with targetVersion. If the stored version is older and the
 * MigrationStrategy accepts it, the lines pass through migrateSettings before being grouped per
 * setting and deserialized. When only a legacy settings.json exists, it is parsed with the shared
 * Gson, turned into lines, deleted and migrated.
 */
package com.bq.camera3.camera.settings

import com.bq.camera3.camera.settings.expression.Expression
import com.bq.camera3.camera.settings.expression.MultiValue
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException

/**
 * The folder holds all three files, and targetVersion is written on every save and compared on
 * every read.
 */
class SettingsDiskRepository(
  private val folder: File,
  private val targetVersion: Int,
  private val migrationStrategy: MigrationStrategy
) {

  fun wipe() {
    // Deleting the version file as well means the next read returns an empty state. A null from
    // listFiles is treated as an empty folder.
    for (file in folder.listFiles().orEmpty()) file.delete()
  }

  @Throws(IOException::class)
  fun writeSettings(state: SettingsState) {
    try {
      val start = System.currentTimeMillis()
      // Takes a snapshot of the map values as a list before anything is written.
      val settings = ArrayList(state.settings.values)
      if (!folder.exists() && !folder.mkdirs()) throw IOException("Failed to create settings folder")
      // Settings are written to a temporary file first and then moved over the settings file
      val tmpFile = File(folder, "tmp${System.currentTimeMillis()}")
      val settingsFile = File(folder, SETTINGS_FILE_NAME)
      // The version file is written before settings.txt is replaced, so if a later step throws, it
      // already holds targetVersion while settings.txt keeps its earlier content.
      writeVersion()
      writeListOfSettings(tmpFile, settings)
      if (!tmpFile.exists()) throw IOException("Write failed, file not found")
      // File.renameTo is not guaranteed to replace an existing destination, so the old file is
      // removed first.
      if (settingsFile.exists() && !settingsFile.delete()) {
        throw IOException("Failed to delete old settings file")
      }
      if (!tmpFile.renameTo(settingsFile)) throw IOException("Failed to move temporal file")
      val time = System.currentTimeMillis() - start
      Timber.d("[SettingsSerializer] Wrote %d settings in %dms", settings.size, time)
    } catch (e: JsonParseException) {
      throw IOException(e)
    }
  }

  @Throws(IOException::class)
  fun readSettings(): SettingsState =
    try {
      val currentVersion = readVersion()
      Timber.d("Settings current version: %d, target version %d", currentVersion, targetVersion)
      // An older stored version that the strategy cannot migrate yields an empty state without
      // reading any settings file. A newer stored version skips migration and is read as it is.
      if (currentVersion < targetVersion && !migrationStrategy.canMigrate(currentVersion, targetVersion)) {
        SettingsState(emptyMap())
      } else {
        val defaultFile = File(folder, SETTINGS_FILE_NAME)
        val backUpFile = File(folder, OLD_SETTINGS_FILE_NAME)
        // The JSON path is taken only when settings.json exists and settings.txt does not. With
        // neither file present, the read throws IOException.
        val performMigrationFromJson = backUpFile.exists() && !defaultFile.exists()
        if (!defaultFile.exists() && !performMigrationFromJson) throw IOException("No settings were stored")
        val files =
          listOf(defaultFile)
        var observable = Observable.empty<List<String>>()
        if (performMigrationFromJson) {
          val migrationObservable = Single
            .fromCallable<List<String>> {
              Timber.d("[SettingsSerializer] Starting migration from JSON to txt model")
              val oldState: SettingsState = FileReader(backUpFile)
                .use { GSON.fromJson(it, SettingsState::class.java) }
              // The JSON file is deleted before its lines are built or migrated, so a failure
              // after this point leaves neither settings file for the next read.
              backUpFile.delete()
              var lines = emptyList<String>()
              // A setting may serialize to several lines, and they are appended in map iteration
              // order.
              oldState.settings.values.forEach { setting -> lines = lines + SettingsSerializer.serialize(setting) }
              lines
            }
            .map { settingLines -> migrateSettings(currentVersion, settingLines, backUpFile.absolutePath) }
            .subscribeOn(Schedulers.io())
            .toObservable()

          observable = observable.concatWith(migrationObservable)

        } else {
          files.forEach { file ->
            val settingLines: Observable<List<String>> = if (currentVersion < targetVersion) {
              Single
                .fromCallable { BufferedReader(FileReader(file)).use { it.readLines() } }
                .map { migrateSettings(currentVersion, it, file.absolutePath) }
                .subscribeOn(Schedulers.io())
                .toObservable()
            } else {
              Observable
                .just(BufferedReader(FileReader(file)).readLines())
            }
            observable = observable.concatWith(settingLines)
          }
        }
        val start = System.currentTimeMillis()
        try {
          // Each emitted list is grouped by setting key and deserialized into one HashMap, so a
          // key from a later list overwrites an earlier one. blockingGet waits on the calling
          // thread.
          val state = observable
            .observeOn(Schedulers.trampoline())
            .map { SettingsSerializer.groupListBySetting(it) }
            .reduce(SettingsState(HashMap())) {
                state, stringSettings ->
              for ((key, value) in stringSettings) {
                state.settings[key] = SettingsSerializer.deserializeSetting(value, key)
              }
              state
            }
            .blockingGet()
          val time = System.currentTimeMillis() - start
          Timber.d("[SettingsSerializer] Read %d settings in %dms", state.settings.size, time)
          state
        } catch (e: Exception) {
          throw IOException(e)
        }
      }
    } catch (e: JsonParseException) {
      throw IOException(e)
    } catch (e: FileNotFoundException) {
      Timber.i("Version file isn't available yet")
      SettingsState(emptyMap())
    }

  /**
   * With targetVersion 4 the strategy runs three times, for steps 1→2, 2→3 and 3→4, and each call
   * also receives currentVersion and targetVersion.
   */
  private fun migrateSettings(currentVersion: Int, settingLines: List<String>, absolutePath: String): List<String> {
    var list: List<String> = settingLines
    (1 until targetVersion).forEach { version ->
      Timber.d("[SettingsSerializer] Migrating %s from %d to %d", absolutePath, version, version + 1)
      // Each pass is given the previous pass's result. The loop always starts at 1, whatever
      // currentVersion is.
      list = migrationStrategy.migrate(list, currentVersion, targetVersion, version, version + 1)
    }
    Timber.d("[SettingsSerializer] Migration to version %d ended", currentVersion)
    return list
  }

  @Throws(IOException::class)
  private fun writeListOfSettings(file: File, settings: List<Setting<*>>) {
    // Keyed by runtime class, so when several persistent settings share a class, only the last one
    // in the list is written.
    val map = hashMapOf<Class<out Setting<*>>, Setting<*>>()
    // createNewFile returns false for a file that already exists, which is accepted; only a
    // failure that leaves no file throws.
    if (!file.createNewFile() && !file.exists()) throw IOException("Failed to create file $file")
    settings.filter { it.persistent() }.forEach { setting ->
      @Suppress("UNCHECKED_CAST")
      map[setting::class.java as Class<out Setting<*>>] = setting
    }
    BufferedWriter(FileWriter(file, false)).use { bw ->
      val lines = map.values.map { SettingsSerializer.serialize(it) }.flatten()
      // Lines are separated by newlines with none after the last one.
      lines.forEachIndexed { i, string ->
        bw.write(string)
        if (i != lines.lastIndex) bw.newLine()
      }
      bw.flush()
      bw.close()
    }
  }

  /**
   * Reads settings version from file [VERSION_FILE_NAME]
   */
  private fun readVersion(): Int {
    val start = System.currentTimeMillis()
    val versionFile = File(folder, VERSION_FILE_NAME)
    FileReader(versionFile).use {
      val json = GSON.fromJson(it, JsonObject::class.java)
      val time = System.currentTimeMillis() - start
      Timber.d("Read version in %dms", time)
      // Gson returns null for an empty file, and a missing "version" member gives null too; both
      // throw IOException. A non-numeric value makes asInt throw instead.
      return json?.get("version")?.asInt ?: throw IOException("Failed to read version file, file is corrupted or missing")
    }
  }

  private fun writeVersion() {
    val file = File(folder, VERSION_FILE_NAME)
    if (file.exists()) file.delete()
    Timber.d("Writing settings version in %s", file.absolutePath)
    val json = JsonObject()
    // Always records targetVersion, whatever version the settings were read with.
    json.addProperty("version", targetVersion)
    BufferedWriter(FileWriter(file, false), 256).use { GSON.toJson(json, it) }
  }

  companion object {
    private const val VERSION_FILE_NAME = ".version"
    private const val SETTINGS_FILE_NAME = "settings.txt"
    private const val OLD_SETTINGS_FILE_NAME = "settings.json"

    @JvmField
    val GSON: Gson = GsonBuilder()
      .registerTypeAdapter(SettingsState::class.java, SettingsState.SettingsTypeAdapter())
      .registerTypeAdapterFactory(MultiValue.MultiValueTypeAdapterFactory())
      .registerTypeAdapterFactory(Expression.ExpressionTypeAdapterFactory())
      // Skips transient (128) and static (8) fields
      .excludeFieldsWithModifiers(128, 8)
      .enableComplexMapKeySerialization()
      .create()
  }
}
