/*
 * Turns camera settings into flat strings of the form KEY=value or KEY.expression=value, and
 * rebuilds setting instances from them by reflection. To read strings back, groupListBySetting
 * first sorts them by setting name and matches each name to a nested class of Settings or
 * CaptureSettings. deserializeSetting then builds each group's instance with a no-argument
 * constructor and parses the text by the class's generic type argument. It writes the private
 * value or multiValue field directly. Expressions are written with the prefixes Mode:, Camera: and
 * Default, and an And joins its two sides with a dot.
 */
package com.bq.camera3.camera.settings

import com.bq.camera3.camera.hardware.session.output.CameraMode
import com.bq.camera3.camera.settings.capture.CaptureSettings
import com.bq.camera3.camera.settings.expression.And
import com.bq.camera3.camera.settings.expression.CameraIs
import com.bq.camera3.camera.settings.expression.Expression
import com.bq.camera3.camera.settings.expression.ModeIs
import com.bq.camera3.camera.settings.expression.MultiValue
import com.bq.camera3.camera.settings.expression.Yes
import com.bq.camera3.camera.settings.mixin.MultiValuedSetting
import java.lang.reflect.ParameterizedType

object SettingsSerializer {

    private const val SETTING_SEPARATION_VALUE_SYMBOL = "="
    private const val SETTING_SEPARATION_MODE_SYMBOL = "."
    private const val PREFIX_MODE = "Mode:"
    private const val PREFIX_CAMERA = "Camera:"
    private const val PREFIX_DEFAULT = "Default"

    /**
     * Groups a list of serialized settings by their setting class
     *
     * @param settings The serialized settings to be grouped
     */
    fun groupListBySetting(settings: List<String>): Map<Class<Setting<*>>, List<String>> {

        // The candidates are only the nested classes declared in Settings and CaptureSettings, so
        // a stored name that matches none of their simple names makes first throw
        // NoSuchElementException below.
        val settingClasses =
            Settings::class.java.classes.toList() + CaptureSettings::class.java.classes.toList()

        // Cutting at "=" before "." keeps a dot inside the value from shortening the name, so
        // "Flash=ON" and "Flash.Default=OFF" both group under "Flash".
        val groupedSettings: Map<String, List<String>> = settings.groupBy { serializedSetting ->

            // The setting name is what comes before the value and before any expression:
            //  KEY=value
            //  KEY.expression=value

            serializedSetting
                .substringBefore(SETTING_SEPARATION_VALUE_SYMBOL)
                .substringBefore(SETTING_SEPARATION_MODE_SYMBOL)
        }

        // The cast is unchecked, so a matching class that is not a Setting only fails later, when
        // the result is used.
        return groupedSettings.mapKeys { (settingName, _) ->
            settingClasses
                .first { settingClass -> settingClass.simpleName == settingName }
                .let { cls -> cls as Class<Setting<*>> }
        }
    }

    /**
     * Serializes simple or multivalued settings into a list of strings.
     * A simple setting gives one element:
     *
     * | "KEY=value" |
     *
     * A multivalued setting gives one element per expression and value pair:
     *
     * | "KEY.expression=value" |
     */
    fun <T> serialize(setting: Setting<T>): List<String> {
        val serializedSetting = mutableListOf<String>()
        when (setting) {
            is SimpleSetting -> {
                // The value is written through its string form, and deserializeValue must be able
                // to parse it back for the round trip to work.
                serializedSetting += "${setting.key()}$SETTING_SEPARATION_VALUE_SYMBOL${setting.value()}"
            }
            is MultiValuedSetting -> {
                // Each expression and value pair gives one string, in list order. For example, key
                // K with a pair of Yes and 3 gives "K.Default=3".
                setting.multiValue.exprValuePairs.forEach { exprValuePair ->
                    serializedSetting += "${setting.key()}$SETTING_SEPARATION_MODE_SYMBOL${
                        serialize(
                            exprValuePair.expression,
                        )
                    }$SETTING_SEPARATION_VALUE_SYMBOL${exprValuePair.value}"
                }
            }
        }
        return serializedSetting
    }

    /**
     * Serializes an expression, recursing into both sides of an And expression
     * Formats:
     *  ModeIs: "Mode:<mode name>"
     *  CameraIs: "Camera:<camera id>"
     *  And: "<left>.<right>"
     *  Yes: "Default"
     */
    fun serialize(expression: Expression): String {
        // Nested And expressions recurse and add one dot per join. deserializeExpression only
        // reads back a single Mode, a single Camera, a Camera followed by a Mode, or Default.
        return when (expression) {
            is ModeIs -> "$PREFIX_MODE${expression.mode.name}"
            is CameraIs -> "$PREFIX_CAMERA${expression.id}"
            is And -> "${serialize(expression.left)}$SETTING_SEPARATION_MODE_SYMBOL${serialize(expression.right)}"
            is Yes -> PREFIX_DEFAULT
            else -> throw IllegalArgumentException(
                "Wrong expression",
            )
        }
    }

    /**
     * Creates an instance of [settingClass] from its serialized form
     */
    fun deserializeSetting(settings: List<String>, settingClass: Class<out Setting<*>>)
            : Setting<*> =
        when {
            // SimpleSetting is tested first, so a class that matched both types would be treated
            // as simple. newInstance needs an accessible no-argument constructor.
            SimpleSetting::class.java.isAssignableFrom(settingClass) -> {
                val newSetting = settingClass.newInstance()

                // Only the first string of the group is read, and the value is everything after
                // its first "=".
                val value = settings[0].substringAfter(SETTING_SEPARATION_VALUE_SYMBOL)
                setValueByReflection(newSetting, deserializeValue(value, settingClass))
                newSetting
            }
            MultiValuedSetting::class.java.isAssignableFrom(settingClass) -> {
                // Every string in the group becomes one pair of the rebuilt MultiValue.
                val newSetting = settingClass.newInstance()
                newSetting
                    .also { setting ->
                        setMultivalueByReflection(
                            setting,
                            deserializeMultiValue(settings, settingClass),
                        )
                    }

            }
            else -> {
                // Reached for any Setting class that is neither simple nor multivalued.
                throw IllegalArgumentException("Wrong setting type")
            }
        }


    /**
     * Creates a MultiValue object from a setting
     */
    private fun deserializeMultiValue(values: List<String>, settingClass: Class<out Setting<*>>)
            : MultiValue<*> {
        // The pairs keep the order of the input strings, so a list produced by serialize is
        // rebuilt in its original order.
        val exprValuePairs = ArrayList<MultiValue.ExprValuePair<*>>(values.size).apply {
            values.forEach { value ->
                add(
                    MultiValue.ExprValuePair(
                        deserializeExpression(value),
                        deserializeValue(value.substringAfter(SETTING_SEPARATION_VALUE_SYMBOL), settingClass),
                    ),
                )
            }
        }
        
        // MultiValue is created empty through its no-argument constructor, and its exprValuePairs
        // field is then replaced with the parsed list.
        return MultiValue::class.java.newInstance().also { multiValue ->
            setParameterByReflection(
                multiValue.javaClass,
                multiValue,
                "exprValuePairs",
                exprValuePairs as Any,
            )
        }
    }

    /**
     * Creates an Expression object from a setting
     */
    private fun deserializeExpression(value: String): Expression {
        // Keeps the text between the first "." and the next "=", so "K.Camera:1.Mode:M=3" gives
        // "Camera:1.Mode:M". A string with no dot yields the key itself, which matches no prefix
        // and falls to the error branch.
        val expression = value
            .substringAfter(SETTING_SEPARATION_MODE_SYMBOL)
            .substringBefore(SETTING_SEPARATION_VALUE_SYMBOL)
        return when {
            // valueOf throws IllegalArgumentException if the text after "Mode:" is not an exact
            // CameraMode constant name.
            expression.startsWith(PREFIX_MODE) -> ModeIs(
                CameraMode.valueOf(
                    expression.substringAfter(PREFIX_MODE),
                ),
            )
            expression.startsWith(PREFIX_CAMERA) -> {
                if (!expression.contains(PREFIX_MODE)) {
                    // Only the single character after "Camera:" is kept, so "Camera:1" gives id
                    // "1", and a longer id would be cut to its first character.
                    CameraIs(expression.substringAfter(PREFIX_CAMERA)[0].toString())
                } else {
                    val cameraExpression = CameraIs(expression.substringAfter(PREFIX_CAMERA)[0].toString())
                    // Everything after "Mode:" is taken as the mode name, which relies on the mode
                    // part coming last.
                    val modeExpression = ModeIs(CameraMode.valueOf(expression.substringAfter(PREFIX_MODE)))
                    And(cameraExpression, modeExpression)
                }
            }
            // startsWith lets any text beginning with "Default" map to Yes.
            expression.startsWith(PREFIX_DEFAULT) -> Yes()
            else -> throw IllegalArgumentException(
                "Wrong expression",
            )
        }
    }

    /**
     * Transforms a setting [value] to the real type of setting [setting]
     */
    private fun deserializeValue(value: String, setting: Class<out Setting<*>>) : Any {
        // Takes the first type argument of the class's direct generic superclass. For a class
        // extending a base with Boolean as its argument, this gives Boolean. It throws
        // ClassCastException if that superclass is not parameterized or the argument is not a
        // plain class.
        val genericSuperclass = setting.genericSuperclass as ParameterizedType
        val simpleSettingType = genericSuperclass.actualTypeArguments[0] as Class<*>

        return when {
            simpleSettingType.isEnum -> {
                value.toAnyEnum(simpleSettingType)
            }
            // toBoolean gives true only for "true" in any letter case, and false for any other
            // text, without an error.
            Boolean::class.javaObjectType.isAssignableFrom(simpleSettingType) -> {
                value.toBoolean()
            }
            String::class.java.isAssignableFrom(simpleSettingType) -> {
                value
            }
            Int::class.javaObjectType.isAssignableFrom(simpleSettingType) -> {
                // toInt, toFloat and toLong throw NumberFormatException on text they cannot parse.
                value.toInt()
            }
            Float::class.javaObjectType.isAssignableFrom(simpleSettingType) -> {
                value.toFloat()
            }
            Long::class.javaObjectType.isAssignableFrom(simpleSettingType) -> {
                value.toLong()
            }
            else -> {
                // Any other type, such as Double, is rejected here.
                throw IllegalArgumentException("value of type ${simpleSettingType.simpleName} is not supported")
            }
        }
    }

    /**
     * Transforms this String to its corresponding value of the enum [enumClass]
     */
    private fun String.toAnyEnum(enumClass: Class<*>): Any =
        enumClass.getMethod("valueOf", String::class.java).invoke(this@SettingsSerializer, this)

    /**
     * Sets the value field of [setting] to [value] through reflection
     */
    private fun setValueByReflection(setting: Setting<*>, value: Any) {
        // getDeclaredField does not search inherited fields, so the value field is looked up on
        // the setting class's direct superclass.
        setParameterByReflection(setting.javaClass.superclass, setting, "value", value)
    }

    /**
     * Sets the multiValue field of [setting] to [multiValue] through reflection
     */
    private fun setMultivalueByReflection(setting: Setting<*>, multiValue: MultiValue<*>) {
        // For multivalued settings the multiValue field sits two levels up, on the grandparent of
        // the setting class.
        setParameterByReflection(
            setting.javaClass.superclass.superclass,
            setting,
            "multiValue",
            multiValue
        )
    }

    /**
     * Sets the field [fieldName] declared in [cls] of [instance] to [param] through reflection
     */
    private fun setParameterByReflection(
        cls: Class<*>,
        instance: Any,
        fieldName: String,
        param: Any) {

        // The previous accessibility flag is restored after the write, so the field returns to its
        // earlier state. If set throws, the flag is left true.
        cls.getDeclaredField(fieldName).let { field ->
            val accessible = field.isAccessible
            field.isAccessible = true
            field.set(instance, param)
            field.isAccessible = accessible
        }
    }
}
