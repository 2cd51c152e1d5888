// Working replacement for the tracker's protobuf-lite messages and their builders.
package messages

import wire.Message
import wire.MessageBuilder
import wire.ProtoMap

/**
 * Values can be set directly on the message here through public setters, unlike protobuf-lite,
 * where the generated setters are private and values are set through the builder.
 */
class BasePoint : Message() {
    var userType by field(1, 0)
    var userName by field(2, "")
    var accountId by field(3, "")
    var userRemark by field(4, "")
    var userLabel by field(5, "")
    var category by field(6, "")
    var deviceModel by field(7, "")
    var platform by field(8, "")
    var osVersion by field(9, "")
    var sdkVersion by field(10, "")
    var deviceRemark by field(11, "")
    var deviceFlag by field(12, 0)
    var manufacturer by field(13, "")
    var brand by field(14, "")
    var imei by field(15, "")
    var imsi by field(16, "")
    var macAddress by field(17, "")
    var ipAddress by field(18, "")
    var userId by field(19, "")
    var eventName by field(20, "")
    var eventDetail by field(21, "")
    var level by field(22, 0)

    override fun createBuilder() = BasePointBuilder(copy())

    companion object {
        @JvmField
        val DEFAULT_INSTANCE = BasePoint()
    }
}

class BasePointBuilder(instance: Message) : MessageBuilder(instance)

class EventPayload : Message() {
    var priority by field(1, 0)
    var networkType by field(2, 0)
    var eventId by field(3, "")
    var time by field(4, 0L)
    var label by field(5, "")
    var properties by field(6, ProtoMap().apply { mutable = false })

    override fun createBuilder() = EventPayloadBuilder(copy())

    companion object {
        @JvmField
        val DEFAULT_INSTANCE = EventPayload()
    }
}

class EventPayloadBuilder(instance: Message) : MessageBuilder(instance)

class SubmitData : Message() {
    var payload by field<EventPayload?>(1, null)
    var basePoint by field<BasePoint?>(2, null)

    override fun createBuilder() = SubmitDataBuilder(copy())

    companion object {
        @JvmField
        val DEFAULT_INSTANCE = SubmitData()
    }
}

class SubmitDataBuilder(instance: Message) : MessageBuilder(instance)
