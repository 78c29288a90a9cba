/*
 * Suspending extension that forwards the iccidMark value unchanged to delegate.getRechargRecord.
 */
package com.cylenor.data.remote

internal suspend fun ServiceMediator.rechargeRecordRequest(iccidMark: String?) =
    delegate.getRechargRecord(iccidMark)
