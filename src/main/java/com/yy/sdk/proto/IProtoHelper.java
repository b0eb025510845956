/*
 * Defines numeric service ids and message URIs, plus static helpers that frame a message with a
 * 10-byte header and write or read its fields in a ByteBuffer. protoToByteBuffer sizes a buffer
 * from the packet's size(), writes length, URI and result code, lets the packet marshall its body,
 * then flips the buffer for sending. On the receiving side the peek methods read header fields at
 * fixed offsets, and skipHeader or skipHeaderAndGetRes move the position to the body. The field
 * helpers share one wire format: byte arrays and strings carry a 2-byte length prefix, while
 * collections and maps carry a 4-byte count. Each calcMarshallSize overload must agree byte for
 * byte with the matching marshall overload, because buffers are allocated from those sizes.
 */
package com.yy.sdk.proto;

import android.annotation.SuppressLint;

import com.yy.sdk.util.Log;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class IProtoHelper {

	/**
	 * Result code that protoToByteBuffer writes into the header of every packet it builds.
	 */
	public static final short RES_SUCCESS = 200;

	public static final short RES_EACCESS = 405;

	/**
	 * Offset of the length field, which is the same offset that peekLength reads.
	 */
	public static final int PACKET_LEN_POSITION = 0;

	/**
	 * Built from PACKET_LEN_POSITION, so it evaluates to offset 2.
	 */
	public static final int PACKET_PROTOCOL_IDENTIFIER_POSITION = PACKET_LEN_POSITION + 2;

	public static final short PROTOBUF_PROTOCOL_IDENTIFIER = (short) 0xDC00;

	public static final int PROTOBUF_HEADER_LEN = 4;

	/**
	 * Header size is 4 bytes of length, then 4 bytes of URI, then 2 bytes of result code. The body
	 * starts at this offset, which is where skipHeader places the position.
	 */
	public static final int HEAD_LEN = 10;

	public static final int LINKD_SVID = 0x00000004;

	public static final int LBS_SVID = 0x00000001;

	public static final int AUDIO_SVID = 200;

	public static final int IMTRANS_SVID = 36;

	public static final int IMGROUPCHAT_SVID = 131;

	public static final int STRANGER_SVID = 226;

	public static final int IMDB_SVID = 29;

	public static final int IMCHAT2D_SVID = 32;

	public static final int IMLINKD_SVID = 23;

	public static final int IMLINK_SUBSCRIBE = 130;

	public static final int IMOFFLINEMSGV2_SVID = 180;

	public static final int PExchangeKeyResURI = 5380;

	public static final int PExchangeKeyURI = 4356;

	public static final int PLeaveChannelURI = 1480;

	public static final int PQueryOnlineUsersReqURI = 4040;

	public static final int PQueryOnlineUsersResURI = 4296;

	public static final int PJoinChannelResURI = 1224;

	public static final int PLeaveChannelResURI = 1736;

	public static final int PStartCallURI = 6088;

	public static final int PStartCallResURI = 6600;

	public static final int PStopCallURI = 6344;

	public static final int PAlertingURI = 7112;

	public static final int PContractAckURI = 7368;

	public static final int PStoreChatMsgURI = 769224;

	// lbs
	// 注册登陆接口
	public static final int PLoginLBSURI = 256513;

	// 取注册时需要的PINCode消息
	public static final int PGetPINCodeURI = 256001;

	public static final int PCheckPINCodeURI = 257537;

	public static final int PCheckTelephoneURI = 258049;

	// 重新获取media server
	public static final int PReGetMediaServerURI = 5576;

	// 重新获取media server 反馈
	public static final int PReGetMediaServerResURI = 5832;

	public static final int PRequestChannel2URI = 4552;

	public static final int PRequestChannel2ResURI = 4808;

	public static final int PJoinChannel2URI = 5064;

	public static final int PJoinChannelStringURI = 11208;

	// 请求加入频道反馈
	public static final int PJoinChannelStringResURI = 11464;

	/**
	 * Holds the same value, 6088, as PStartCallURI, so the number alone does not tell these two
	 * messages apart.
	 */
	public static final int PKickUserFromChannelURI = 6088;

	/**
	 * Holds the same value, 6344, as PStopCallURI.
	 */
	public static final int PKickUserFromChannelResURI = 6344;

	public static final int PCS_MultiRouteChatMsgURI = 3360;

	public static final int PSS_MultiRouteChatMsgURI = 3872;

	public static final int PSS_MultiRouteChatMsgResURI = 4128;

	public static final int PCS_MultiRouteChatMsgResURI = 3616;

	public static final int PStartCallAckURI = 11976;

	// IM
	public static final int PCS_LoginLbsURI = 512257;

	public static final int PCS_LoginLbsResURI = 512513;

	public static final int PCS_LoginLinkdURI = 512791;

	public static final int PCS_LoginLinkdResURI = 513047;

	public static final int PCS_LogoutURI = 4887;

	public static final int PCS_LogoutResURI = 5143;

	public static final int PCS_ForwardToUserURI = 512292;

	public static final int PCS_ForwardToUserAckURI = 512804;

	public static final int PCS_PrepareLoginLinkdURI = 512279;

	public static final int PCS_PrepareLoginLinkdResURI = 512535;

	public static final int PCS_SubscribeMediaGroupURI = 21635;

	public static final int PCS_GroupChatTransmitMsgURI = 9347;

	public static final int PCS_GroupChatTransmitMsgResURI = 9603;

	public static final int PCS_WrapRequestURI = 68119;

	public static final int PCS_BindGroupChatURI = 11651;

	public static final int PCS_BindGroupChatResURI = 11907;

	public static final int PCS_InviteMediaGroupURI = 17283;

	public static final int PCS_InviteMediaGroupResURI = 19075;

	public static final int PCS_ApplyInviteMediaGroupURI = 18051;

	public static final int PCS_ApplyInviteMediaGroupResURI = 17795;

	public static final int PCS_ApplyInviteMediaGroupAckURI = 17539;

	public static final int PCS_UserLeaveMediaGroupURI = 16003;

	public static final int PCS_UserLeaveMediaGroupResURI = 16259;

	public static final int PStartMediaGroupCallURI = 16515;

	public static final int PStartMediaGroupCallResURI = 16771;

	public static final int PCS_UserJoinMediaGroupURI = 15491;

	public static final int PCS_UserJoinMediaGroupResURI = 15747;

	public static final int PPushGroupCallURI = 282056;

	public static final int PPushStartCallURI = 281800;

	public static final int PCS_GetUserGroupByNameV2URI = 516995;

	public static final int PCS_GetUserGroupByNameResV2URI = 517251;

	public static final int PCS_BuddyStatusChange_ToClientURI = 12829;

	public static final int PCS_RecommendBuddyURI = 520221;

	public static final int PCS_GetGroupInfoURI = 512899;

	public static final int PCS_GetGroupInfoResURI = 513155;

	public static final int PCS_UpdateGroupInfoURI = 512387;

	public static final int PCS_UpdateGroupInfoResURI = 512643;

	// 增加好友
	public static final int PCS_AddBuddyURI = 133149;

	public static final int PCS_AddBuddyResURI = 513309;

	public static final int PCS_FetchUserInfoURI = 133917;

	public static final int PCS_FetchUserInfoResURI = 134173;

	public static final int PCS_FetchAppUserInfoURI = 513060;

	public static final int PCS_FetchAppUserInfoResURI = 513316;

	// 删除好友
	public static final int PCS_DelBuddyReqURI = 515357;

	public static final int PCS_DelBuddyResURI = 515613;

	public static final int PCS_GetBuddyReqURI = 513821;

	public static final int PCS_GetBuddyResURI = 514077;

	public static final int PCS_ImKickURI = 1047;

	public static final int PCS_SubcribeURI = 386;

	public static final int PCS_AddBuddyReqURI = 512285;

	public static final int PCS_AddBuddyReqAckURI = 512541;

	public static final int PCS_AddBuddyReqV2URI = 519709;

	public static final int PCS_AddBuddyReqAckV2URI = 519965;

	public static final int PCS_AddMeReqURI = 512797;

	public static final int PCS_AddMeOpURI = 513053;

	public static final int PCS_AddMeOpResURI = 513565;

	public static final int PCS_SyncContactsReqURI = 128285;

	public static final int PCS_SyncContactsResURI = 128541;

	public static final int PCS_SyncContactsReqV3URI = 142109;

	public static final int PCS_SyncContactsResV3URI = 142365;

	public static final int PCS_SyncContactsReqV2URI = 135965;

	public static final int PCS_SyncContactsResV2URI = 136221;

	public static final int PCS_UpdateContactsReqV2URI = 136477;

	public static final int PCS_UpdateContactsResV2URI = 136733;

	public static final int PCS_UpdateContactsReqURI = 129309;

	public static final int PCS_UpdateContactsResURI = 129565;

	public static final int PCS_SyncContactsFinishURI = 128797;

	public static final int PCS_SyncContactsFinishAckURI = 129053;

	public static final int PCS_GetContactPhoneReqURI = 129821;

	public static final int PCS_GetContactPhoneResURI = 130077;

	public static final int PSC_PingCheckConnURI = 128279;

	public static final int PSC_PingResCheckConnURI = 128535;

	// 获取联系人版本
	public static final int PCS_GetContactListVersionReqURI = 130333;

	public static final int PCS_GetContactListVersionResURI = 130589;

	public static final int PCS_GetHeadIconReqURI = 131357;

	public static final int PCS_GetHeadIconResURI = 131613;

	public static final int PCS_BuddyIconChangeURI = 131869;

	public static final int PCS_UpdateHeadIconReqURI = 130845;

	public static final int PCS_UpdateHeadIconResURI = 131101;

	public static final int PCS_UpdateHeadIconFinishReqURI = 132637;

	public static final int PCS_UpdateHeadIconFinishResURI = 132893;

	public static final int PCS_GetUidByAppUserNameURI = 514845;

	public static final int PCS_GetUidByAppUserNameResURI = 515101;

	public static final int PCS_UpdateUserInfoURI = 133405;

	public static final int PCS_UpdateUserInfoResURI = 133661;

	/**
	 * Holds the same value, 180, as IMOFFLINEMSGV2_SVID.
	 */
	public static final int PCS_OfflineMsgUploadForceV2URI = 180;

	public static final int PCS_SyncYYContactReqURI = 134941;

	public static final int PCS_SyncYYContactResURI = 135197;

	public static final int PCS_SyncYYContactVersionReqURI = 135453;

	public static final int PCS_SyncYYContactVersionResURI = 135709;

	/**
	 * Holds the same value as PCS_SyncContactsResV2URI.
	 */
	public static final int PCS_BindYYReqURI = 136221;

	/**
	 * Holds the same value as PCS_UpdateContactsReqV2URI.
	 */
	public static final int PCS_BindYYResURI = 136477;

	public static final int PSC_OfflineMsgUploadResV2URI = 436;

	/**
	 * Holds the same value as PCS_SyncContactsReqV2URI.
	 */
	public static final int PCS_AddYYBuddyURI = 135965;

	public static final int PCS_ApplyCreateGroupChatURI = 387;

	public static final int PCS_ApplyInviteGroupChatURI = 899;

	public static final int PCS_ApplyCreateGroupChatResURI = 643;

	public static final int PCS_ApplyInviteGroupChatResURI = 1155;

	public static final int PCS_GetGroupChatUserListURI = 1667;

	public static final int PCS_GetGroupChatUserListResURI = 1923;

	public static final int PCS_LeaveGroupChatURI = 2691;

	public static final int PCS_LeaveGroupChatToServerURI = 2179;

	public static final int PCS_GetGroupChatOnlineURI = 10371;
	
	public static final int PCS_GetMissedGroupChatMessageURI = 519555;
	
	public static final int PCS_GetMissedGroupChatMessageResURI = 519811;
	
	public static final int PCS_GroupChatMessageAckURI = 519299;
	
	public static final int PCS_GetGroupChatOfflineMessageURI = 518787;

	public static final int PCS_GetGroupChatOfflineMessageResURI = 519043;

	public static final int PCS_GetGroupChatOnlineResURI = 10627;

	public static final int PCS_GetGroupChatStatusURI = 11139;

	public static final int PCS_GroupChatMessageURI = 2947;

	public static final int PCS_GroupChatMessageMemberResURI = 3203;

	public static final int PCS_GroupChatMessageMemberRes2URI = 5507;

	public static final int PCS_GroupChatPushDataURI = 10883;

	public static final int PCS_GroupChatStatusURI = 11395;

	public static final int PCS_GetGroupChatUserList2URI = 6787;

	public static final int PCS_GetGroupChatUserListRes2URI = 4483;

	public static final int PCS_LeaveGroupChat2URI = 4995;

	public static final int PCS_LeaveGroupChatToServer2URI = 4739;

	public static final int PCS_ForwardToPeerURI = 2340;

	public static final int PCS_ForwardToPeerResURI = 2596;

	public static final int PCS_GetBuddyUInfoVersionReqURI = 132125;

	public static final int PCS_GetBuddyUInfoVersionResURI = 132381;

	public static final int PSS_UpdateGroupInfoNotifyURI = 521091;

	public static final int PNotificationGroupExtensionURI = 526467;

	public static final int PCS_ChatMsgRes2URI = 544;

	public static final int PCS_ChatMsg2URI = 800;

	public static final int PCS_OfflineMsgRequestNormalURI = 1460;

	public static final int PCS_OfflineMsgRequestNormalResURI = 1716;

	public static final int PCS_OfflineMsgNormalACKURI = 1972;

	public static final int PCS_BroadcastURI = 292;

	public static final int PCS_GlobalKickURI = 34839;

	public static final int PCS_OfficialMsgURI = 521757;

	public static final int PCS_NotifiAppKickUserFromGroupChatURI = 521347;

	public static final int PCS_UpdateGroupChatMessageLastTimeResURI = 518531;

	public static final int PCS_BatchQueryGroupChatMessageLastTimeResURI = 523139;

	public static final int PCS_SyncOfficialMsgResURI = 522269;

	public static final int PCS_IMSleepPingResURI = 12055;

	public static final int PCS_IMSleepPingURI = 11799;
	
	public static final int PCS_UpdateLangTypeResURI = 513559;
	
	public static final int PCS_UpdateLangTypeURI = 513303;

	public static final int PNotifyGroupUserInfoURI = 522627;

	public static final int PCS_GetInviteCodeConsumCountURI = 526109;

	public static final int PCS_GetInviteCodeConsumCountResURI = 526365;

	public static final int PAllocateFSProxyReqURI = 107208;

	public static final int PAllocateFSProxyResURI = 107464;

	public static final int PAppActiveUserResURI = 768769;

	public static final int PAppActiveUserURI = 768513;

	public static final int PAppGetPINCodeResURI = 769793;

	public static final int PAppGetPINCodeURI = 769537;

	public static final int PAppLoginResURI = 768257;

	public static final int PAppLoginURI = 768001;

	public static final int PAppUserRegisterResURI = 771329;

	public static final int PAppUserRegisterURI = 770817;

	public static final int PAppUserSendSmsURI = 771073;

	public static final int PCS_AddKnownBuddyReqAckURI = 523293;

	public static final int PCS_AddKnownBuddyReqURI = 523037;

	public static final int PCS_AppApplyCreateGroupChatResURI = 515203;

	public static final int PCS_AppApplyCreateGroupChatURI = 514947;

	public static final int PCS_AppApplyInviteGroupChatResURI = 516483;

	public static final int PCS_AppApplyInviteGroupChatURI = 516227;

	public static final int PCS_AppBlackListReqURI = 515869;

	public static final int PCS_AppBlackListResURI = 516125;

	public static final int PCS_AppCheckGroupOwnerResURI = 520835;

	public static final int PCS_AppCheckGroupOwnerURI = 520579;

	public static final int PCS_AppGetBuddyReqURI = 517149;

	public static final int PCS_AppGetBuddyResURI = 517405;

	public static final int PCS_AppGetUserInfoReqURI = 518685;

	public static final int PCS_AppGetUserInfoResURI = 518941;

	public static final int PCS_AppJoinGroupChatResURI = 515971;

	public static final int PCS_AppJoinGroupChatURI = 515715;

	public static final int PCS_AppKickUserFromGroupChatResURI = 520323;

	public static final int PCS_AppKickUserFromGroupChatURI = 520067;

	public static final int PCS_AppLeaveGroupChatURI = 515459;

	public static final int PCS_AppUpdateUserBindInfoResURI = 137245;

	public static final int PCS_AppUpdateUserBindInfoURI = 136989;

	public static final int PCS_AppUpdateUserInfoResURI = 518429;

	public static final int PCS_AppUpdateUserInfoURI = 518173;

	public static final int PCS_BatchQueryGroupChatMessageLastTimeURI = 522883;

	public static final int PCS_FetchAppUserInfo2URI = 513572;

	public static final int PCS_FetchAppUserInfoRes2URI = 513828;

	public static final int PCS_GetAppBlackListReqURI = 520989;

	public static final int PCS_GetAppBlackListResURI = 521245;

	public static final int PCS_GetAppOfficialInfoURI = 522781;

	public static final int PCS_GetAppUidByPhoneNumResURI = 520733;

	public static final int PCS_GetAppUidByPhoneNumURI = 520477;

	public static final int PCS_GetAppUserInfoByUidResURI = 514589;

	public static final int PCS_GetAppUserInfoByUidURI = 514333;

	public static final int PCS_GetContactStatusByPhoneNoReqURI = 52004;

	public static final int PCS_GetContactStatusByPhoneNoResURI = 52260;

	public static final int PCS_GetContactStatusReqURI = 51492;

	public static final int PCS_GetContactStatusResURI = 51748;

	public static final int PCS_GetGroupChatUserNameListResURI = 514691;

	public static final int PCS_GetGroupChatUserNameListURI = 514435;

	public static final int PCS_GetGroupStatusResURI = 19587;

	public static final int PCS_GetGroupStatusURI = 19331;

	public static final int PCS_GetMediaGroupInfoResURI = 18563;

	public static final int PCS_GetMediaGroupInfoURI = 18307;

	public static final int PCS_GroupChatMessageFromUserResURI = 517763;

	public static final int PCS_GroupChatMessageFromUserURI = 517507;

	public static final int PCS_KnownBuddyAddedMeURI = 523549;

	public static final int PCS_MediaGroupPushDataURI = 20611;

	public static final int PCS_OnMessageArriveServerURI = 5408;

	public static final int PCS_PingImLinkdReqURI = 791;

	public static final int PCS_PullChatHistoryReqURI = 768712;

	public static final int PCS_PullChatHistoryResURI = 768968;

	public static final int PCS_RemoveChatHistoryReqURI = 768200;

	public static final int PCS_RemoveChatHistoryResURI = 768456;

	public static final int PCS_SyncOfficialMsgURI = 522013;

	public static final int PCS_UpdateDeviceTokenReqURI = 134429;

	public static final int PCS_UpdateDeviceTokenResURI = 134685;

	public static final int PCS_UpdateGroupChatMessageLastTimeURI = 518275;

	public static final int PChangeInfoAckURI = 8392;

	public static final int PChangeInfoURI = 8136;

	public static final int PCheckConnectionAckURI = 9672;

	public static final int PCheckConnectionURI = 9416;

	public static final int PCheckPinCodeResURI = 257793;

	public static final int PCheckTelephoneResURI = 258305;

	public static final int PExchangeKeyLBSResURI = 2049;

	public static final int PGetAppUserActiveStatusResURI = 771351;

	public static final int PGetAppUserActiveStatusURI = 771095;

	public static final int PGetAppUserBlackListResURI = 772375;

	public static final int PGetAppUserBlackListURI = 772119;

	public static final int PGetAppUserInfoResURI = 770327;

	public static final int PGetAppUserInfoURI = 770071;

	public static final int PGetCurrentPhoneResURI = 771841;

	public static final int PGetCurrentPhoneURI = 771585;

	public static final int PGetFileFinishURI = 106440;

	public static final int PGetFileLocationResURI = 107976;

	public static final int PGetFileLocationURI = 107720;

	public static final int PGetFileReqURI = 105928;

	public static final int PGetFileResURI = 106184;

	public static final int PGetGroupExtensionResURI = 526211;

	public static final int PGetGroupExtensionURI = 525955;

	public static final int PGetPINCodeResURI = 256257;

	public static final int PHuanjuCancelFindNeighborAckURI = 26850;

	public static final int PHuanjuCancelFindNeighborReqURI = 26594;

	public static final int PHuanjuFindNeighborAckURI = 26082;

	public static final int PHuanjuFindNeighborReqURI = 25826;

	public static final int PHuanjuFindNeighborResURI = 26338;

	public static final int PLoginFSProxyResURI = 108488;

	public static final int PLoginFSProxyURI = 108232;

	public static final int PNotifyUnbindPhoneURI = 774401;

	public static final int PPrepareGetFileReqURI = 104392;

	public static final int PPrepareGetFileResURI = 104648;

	public static final int PPrepareUploadFileReqURI = 102856;

	public static final int PPrepareUploadFileResURI = 103112;

	public static final int PProxyClientPingResURI = 109512;

	public static final int PProxyClientPingURI = 109256;

	public static final int PPushServerPingResURI = 258817;

	public static final int PPushServerPingURI = 258561;

	public static final int PSC_RecommendBuddyAckURI = 521501;

	public static final int PSS_GroupChatMessageFromServerURI = 518019;

	public static final int PSearchAppUserInfoResURI = 770839;

	public static final int PSearchAppUserInfoURI = 770583;

	public static final int PSearchUserInfoResURI = 51741;

	public static final int PSearchUserInfoURI = 51485;

	public static final int PSetAppUserBlackListResURI = 771863;

	public static final int PSetAppUserBlackListURI = 771607;

	public static final int PStartCallConfirmAckURI = 8904;

	public static final int PStartCallConfirmURI = 8648;

	public static final int PStartCallRefusedURI = 11720;

	public static final int PStopCallAckURI = 9160;

	public static final int PTransferFileAckURI = 103624;

	public static final int PTransferFileFinishAckURI = 104136;

	public static final int PTransferFileFinishURI = 103880;

	public static final int PTransferFileURI = 103368;

	public static final int PTransparentTrasmitMsgAckURI = 10952;

	public static final int PTransparentTrasmitMsgURI = 10696;

	public static final int PUpdateAppUserInfoResURI = 769303;

	public static final int PUpdateAppUserInfoURI = 769047;

	public static final int PUpdateBuddyRemarkResURI = 525085;

	public static final int PUpdateBuddyRemarkURI = 524829;

	public static final int PUpdateGroupExtensionResURI = 525699;

	public static final int PUpdateGroupExtensionURI = 525443;

	public static final int PUpdateGroupFlagResURI = 522371;

	public static final int PUpdateGroupFlagURI = 522115;

	public static final int PUpdateGroupRemarkResURI = 521859;

	public static final int PUpdateGroupRemarkURI = 521603;

	public static final int PUpdatePasswordResURI = 52253;

	public static final int PUpdatePasswordURI = 51997;

	public static final int PUpdateTelGetPINResURI = 137757;

	public static final int PUpdateTelGetPINURI = 137501;

	public static final int PUpdateTelephoneResURI = 138269;

	public static final int PUpdateTelephoneURI = 138013;

	public static final int PYYCallCheckVersionResURI = 260097;

	public static final int PYYCallCheckVersionURI = 259841;

	public static final int PYYCallLoginlbsResURI = 256769;

	public static final int ThirdPartyAppDlTransferMsgUri = 518679;

	public static final int ThirdPartyAppTraceBackDlMsgUri = 519191;

	public static final int ThirdPartyAppTraceBackUlMsgUri = 518935;

	public static final int ThirdPartyAppUplinkMsgUri = 518167;

	// header: length(4) + uri(4) + res(2), little endian
	public static ByteBuffer protoToByteBuffer(int uri, Marshallable packet) {
		// Capacity is exactly header plus packet.size(), so the packet's size() must match what
		// its marshall writes. For example, a 6-byte body gives a 16-byte buffer.
		ByteBuffer bb = ByteBuffer.allocate(packet.size() + IProtoHelper.HEAD_LEN);
		// Order is set before any put, so both the header and the body the packet writes through
		// this buffer are little endian.
		bb.order(ByteOrder.LITTLE_ENDIAN);

		// The length field counts the whole packet including the header, so a 6-byte body stores
		// 16.
		bb.putInt(IProtoHelper.HEAD_LEN + packet.size());
		bb.putInt(uri);
		bb.putShort(IProtoHelper.RES_SUCCESS);
		// The packet may return a different buffer, so the returned one replaces bb and is the one
		// that gets flipped and returned.
		bb = packet.marshall(bb);

		// Flip sets the limit to the bytes written and the position to 0, so the caller reads or
		// sends from the start of the header.
		bb.flip();

		return bb;
	}

	public static void skipHeader(ByteBuffer bb) {
		// Sets an absolute position, whatever was read before, but leaves the byte order alone.
		// The caller must already have set little endian, which any peek method does as a side
		// effect.
		bb.position(IProtoHelper.HEAD_LEN);
	}

	public static short skipHeaderAndGetRes(ByteBuffer bb) {
		bb.order(ByteOrder.LITTLE_ENDIAN);
		// The result code sits at offset 8, after the 4-byte length and 4-byte URI.
		bb.position(8);
		// The relative getShort moves the position from 8 to 10, so afterwards the buffer is at
		// the body, just as after skipHeader.
		return bb.getShort();
	}

	public static int peekUri(ByteBuffer message) {
		message.order(ByteOrder.LITTLE_ENDIAN);
		// Absolute get at offset 4, so the position is unchanged, but the buffer's order stays
		// little endian for later reads.
		return message.getInt(4);
	}

	// 获得包的长度
	public static int peekLength(ByteBuffer message) {
		message.order(ByteOrder.LITTLE_ENDIAN);
		// Reads the total length as written by protoToByteBuffer, header included. The position is
		// not moved.
		return message.getInt(0);
	}

	public static short peekRes(ByteBuffer message) {
		message.order(ByteOrder.LITTLE_ENDIAN);
		// Absolute read of the 2-byte result code at offset 8. The position is not moved.
		return message.getShort(8);
	}

	public static void marshall(ByteBuffer bb, byte[] byteArray) {
		// Writes a 2-byte length then the raw bytes, in the buffer's current order. A null array
		// writes only a zero length, and unMarshallByteArray turns that back into null, the same
		// as for an empty array.
		if (byteArray != null) {
			// The cast keeps only 16 bits, so an array longer than 32767 bytes wraps to a negative
			// prefix, which unMarshallByteArray rejects with InvalidProtocolData.
			bb.putShort((short) byteArray.length);
			bb.put(byteArray);
		} else {
			bb.putShort((short) 0);
		}
	}

	public static void marshall(ByteBuffer bb, String string) {
		// Null and empty strings both write only a zero length and read back as null through
		// unMarshallShortString.
		if (string != null && string.length() > 0) {
			// getBytes uses the platform default charset, and the prefix counts bytes, not chars.
			// For example, "ab" in a little-endian buffer becomes 02 00 61 62.
			byte[] byteArray = string.getBytes();
			bb.putShort((short) byteArray.length);
			bb.put(byteArray);
		} else {
			bb.putShort((short) 0);
		}
	}

	public static byte[] unMarshallByteArray(ByteBuffer bb) throws InvalidProtocolData {
		try {
			// The prefix is read as a signed short, so prefixes with the top bit set arrive here
			// as negative numbers.
			short len = bb.getShort();

			// A negative length throws InvalidProtocolData(1) before any allocation.
			if (len < 0 || len > 256 * 1024) {
				throw new InvalidProtocolData(1);
			}

			byte[] byteArray = null;
			// A zero length returns null, not an empty array, and consumes only the 2 prefix
			// bytes.
			if (len > 0) {
				byteArray = new byte[len];
				bb.get(byteArray);
			}

			return byteArray;
		} catch (BufferUnderflowException e) {
			e.printStackTrace();
			InvalidProtocolData ipd = new InvalidProtocolData(e);
			throw ipd;
		}
	}

	public static int calcMarshallSize(byte[] byteArray) {
		// Prefix of 2 plus the array length, and null counts as 2. This matches what
		// marshall(ByteBuffer, byte[]) writes.
		return (byteArray != null) ? byteArray.length + 2 : 2;
	}

	public static int calcMarshallSize(String string) {
		// Uses the same default-charset getBytes as marshall, so multibyte characters are counted
		// as bytes. An empty string gives 0 + 2 = 2, matching the lone zero prefix marshall
		// writes.
		return (string != null) ? string.getBytes().length + 2 : 2;
	}

	public static <T> ByteBuffer marshall(ByteBuffer bb, Collection<T> data, Class<T> elemClass) {
		// A 4-byte element count comes first, and null or empty collections both write just a
		// count of 0.
		if (data == null || data.size() == 0) {
			bb.putInt(0);
		} else {
			bb.putInt(data.size());

			Iterator<T> iterator = data.iterator();
			while (iterator.hasNext()) {
				T elem = iterator.next();
				// The encoding is chosen by elemClass, not by each element's runtime type. For
				// example, an Integer list [1, 2] writes 4 + 4 + 4 = 12 bytes.
				if (elemClass == Integer.class) {
					bb.putInt((Integer) elem);
				} else if (elemClass == Short.class) {
					bb.putShort((Short) elem);
				} else if (elemClass == Long.class) {
					bb.putLong((Long) elem);
				} else if (elemClass == String.class) {
					// Each string element gets its own 2-byte prefix, so empty or null strings
					// read back as null elements.
					marshall(bb, (String) elem);
				} else if (elemClass == byte[].class) {
					marshall(bb, (byte[]) elem);
				} else {
					if (elem instanceof Marshallable) {
						// Element marshall may return a new buffer, so bb is replaced and
						// returned. Callers must continue with the returned buffer, not their
						// original reference.
						bb = ((Marshallable) elem).marshall(bb);
					} else {
						// Any other element class that is not Marshallable aborts with an
						// unchecked exception partway through. By then the count and earlier
						// elements are already in the buffer.
						throw new RuntimeException("unable to marshal element of class " + elemClass.getName());
					}
				}
			}
		}

		return bb;
	}

	public static <T> void unMarshall(ByteBuffer bb, Collection<T> data, Class<T> elemClass)
			throws InvalidProtocolData {
		try {
			// Reads the 4-byte count written by the collection marshall. A negative count makes
			// the loop below run zero times.
			int size = bb.getInt();
			// A count above 512 throws InvalidProtocolData(1) before any element is read.
			if (size > 512) {
				InvalidProtocolData ipd = new InvalidProtocolData(1);
				throw ipd;
			}

			for (int i = 0; i < size; ++i) {
				try {
					T elem = null;

					// elemClass must name the same type the sender used, since the bytes carry no
					// type tags.
					if (elemClass == Integer.class) {
						elem = (T) (Integer) bb.getInt();
					} else if (elemClass == Short.class) {
						elem = (T) (Short) bb.getShort();
					} else if (elemClass == Long.class) {
						elem = (T) (Long) bb.getLong();
					} else if (elemClass == String.class) {
						elem = (T) unMarshallShortString(bb);
					} else if (elemClass == byte[].class) {
						elem = (T) unMarshallByteArray(bb);
					} else {
						// Any other class is built through its no-argument constructor, then fills
						// itself from the buffer at the current position.
						elem = (T) elemClass.newInstance();
						if (elem instanceof Marshallable) {
							((Marshallable) elem).unmarshall(bb);
						} else {
							// A class that is not Marshallable is only logged, and its freshly
							// constructed instance is still added below.
							Log.e("lorlator-lbs", "IProtoHelper::unMarshall invalid elemClass type " + elemClass.getName());
						}
					}

					// Elements are appended in wire order, and the collection is not cleared
					// first, so existing contents are kept.
					data.add(elem);
				} catch (InstantiationException e) {
					// If construction fails, the trace is printed and the loop moves on to the
					// next index without adding an element.
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		} catch (BufferUnderflowException e) {
			// Underflow anywhere in the loop, including inside a Marshallable's unmarshall,
			// becomes InvalidProtocolData. Elements added before the failure stay in data.
			e.printStackTrace();
			InvalidProtocolData ipd = new InvalidProtocolData(e);
			throw ipd;
		} catch (InvalidProtocolData e) {
			// InvalidProtocolData from the nested string or array readers is passed on unchanged.
			throw e;
		}
	}

	public static <T> int calcMarshallSize(Collection<T> data) {
		// Starts at 4 for the element count, so null or empty collections size to 4, matching
		// marshall.
		int pkgSize = 4;

		if (data != null) {
			Iterator<T> iterator = data.iterator();
			while (iterator.hasNext()) {
				T t = iterator.next();
				// Sizes by each element's runtime type, whereas marshall picks the encoding from
				// elemClass.
				if (t instanceof Integer) {
					pkgSize += 4;
				} else if (t instanceof Short) {
					pkgSize += 2;
				} else if (t instanceof Long) {
					pkgSize += 8;
				} else if (t instanceof Marshallable) {
					// Marshallable is tested before String and byte[], and its own size() is
					// trusted.
					pkgSize += ((Marshallable) t).size();
				} else if (t instanceof String) {
					// For example, ["ab", "c"] sizes to 4 + (2 + 2) + (2 + 1) = 11.
					pkgSize += calcMarshallSize((String) t);
				} else if (t instanceof byte[]) {
					pkgSize += calcMarshallSize((byte[]) t);
				} else {
					// An element of any other type logs an error, and the break ends the count, so
					// the returned total covers only the elements before it.
					Log.e("lorlator-lbs", "IProtoHelper::calcMarshallSize invalid T type.");
					break;
				}
			}
		}

		return pkgSize;
	}

	public static <K, T> ByteBuffer marshall(ByteBuffer bb, Map<K, T> data, Class<T> elemClass) {
		// Writes a 4-byte entry count, then each key followed by its value, in the map's entrySet
		// iteration order.
		if (data == null || data.size() == 0) {
			bb.putInt(0);
		} else {
			bb.putInt(data.size());

			for (Map.Entry<K, T> entry : data.entrySet()) {
				K key = entry.getKey();
				// Keys are encoded by their runtime type, with no class parameter. Short keys take
				// 2 bytes and Long keys take 8.
				if (key instanceof Short) {
					bb.putShort((Short) key);
				} else if (key instanceof Integer) {
					bb.putInt((Integer) key);
				} else if (key instanceof Long) {
					bb.putLong((Long) key);
				} else if (key instanceof String) {
					marshall(bb, (String) key);
				} else if (key instanceof byte[]) {
					marshall(bb, (byte[]) key);
				} else {
					// A null key also ends up here, and key.getClass() then throws
					// NullPointerException.
					throw new IllegalStateException("marshall Map but unknown key type: " + key.getClass().getName());
				}

				T elem = entry.getValue();
				// Numeric values follow elemClass, while Marshallable, String and byte[] values
				// are chosen by their runtime type.
				if (elemClass == Integer.class) {
					bb.putInt((Integer) elem);
				} else if (elemClass == Short.class) {
					bb.putShort((Short) elem);
				} else if (elemClass == Long.class) {
					bb.putLong((Long) elem);
				} else if (elem instanceof Marshallable) {
					// The buffer returned by the value's marshall replaces bb, so the final
					// returned buffer is the one to keep using.
					bb = ((Marshallable) elem).marshall(bb);
				} else if (elem instanceof String) {
					marshall(bb, (String) elem);
				} else if (elem instanceof byte[]) {
					marshall(bb, (byte[]) elem);
				} else {
					throw new IllegalStateException("marshall Map but unknown value type: " + elem.getClass().getName());
				}

			}
		}

		return bb;
	}

	@SuppressLint("UseSparseArrays")
	@SuppressWarnings("unchecked")
	public static <K, T> void unMarshall(ByteBuffer bb, Map<K, T> out, Class<K> keyClass, Class<T> elemClass)
			throws InvalidProtocolData {
		try {
			// Same count rules as the collection reader: above 512 throws, and negative yields no
			// entries.
			int size = bb.getInt();
			if (size > 512) {
				InvalidProtocolData ipd = new InvalidProtocolData(1);
				throw ipd;
			}

			for (int i = 0; i < size; ++i) {
				K key = null;

				// keyClass must match the sender's key type, because only the raw bytes are on the
				// wire.
				if (keyClass == Short.class) {
					key = (K) (Short) bb.getShort();
				} else if (keyClass == Integer.class) {
					key = (K) (Integer) bb.getInt();
				} else if (keyClass == Long.class) {
					key = (K) (Long) bb.getLong();
				} else if (keyClass == byte[].class) {
					key = (K) unMarshallByteArray(bb);
				} else if (keyClass == String.class) {
					// Empty or null string keys, like empty byte[] keys, come back as null keys.
					key = (K) unMarshallShortString(bb);
				} else {
					// This IllegalStateException is unchecked, so it is not wrapped in
					// InvalidProtocolData and escapes to the caller.
					throw new IllegalStateException("unMarshall Map but unknown key type: " + keyClass.getName());
				}

				T elem = null;
				try {
					if (elemClass == Integer.class) {
						elem = (T) (Integer) bb.getInt();
					} else if (elemClass == Short.class) {
						elem = (T) (Short) bb.getShort();
					} else if (elemClass == Long.class) {
						elem = (T) (Long) bb.getLong();
					} else if (elemClass == String.class) {
						elem = (T) unMarshallShortString(bb);
					} else if (elemClass == byte[].class) {
						elem = (T) unMarshallByteArray(bb);
					} else if (elemClass == String.class) {
						elem = (T) unMarshallShortString(bb);
					} else {
						// Non-primitive values need a no-argument constructor and are filled from
						// the buffer by their own unmarshall.
						elem = (T) elemClass.newInstance();
						if (elem instanceof Marshallable) {
							((Marshallable) elem).unmarshall(bb);
						} else {
							// A constructed value that is not Marshallable throws an unchecked
							// exception, unlike the collection reader, which only logs.
							throw new IllegalStateException("unMarshall Map but unknown value type: " + elemClass.getName());
						}
					}
					// put overwrites an earlier entry with an equal key. For byte[] keys equality
					// is identity, so repeated byte keys never collide.
					out.put(key, elem);
				} catch (InstantiationException e) {
					// A failed construction prints the trace and skips this entry's put, and the
					// loop continues with the next index.
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		} catch (BufferUnderflowException e) {
			// Underflow in any key or value read becomes InvalidProtocolData. Entries already put
			// remain in out.
			e.printStackTrace();
			InvalidProtocolData ipd = new InvalidProtocolData(e);
			throw ipd;
		} catch (InvalidProtocolData e) {
			throw e;
		}
	}

	public static <K, T> int calcMarshallSize(Map<K, T> data) {
		// Starts at 4 for the entry count, so a null or empty map sizes to 4, matching marshall.
		int pkgSize = 4;

		if (data != null) {
			for (Map.Entry<K, T> entry : data.entrySet()) {
				K key = entry.getKey();
				// Both keys and values are sized by runtime type. For example, {1 (Integer) ->
				// "ab"} gives 4 + 4 + (2 + 2) = 12.
				if (key instanceof Short) {
					pkgSize += 2;
				} else if (key instanceof Integer) {
					pkgSize += 4;
				} else if (key instanceof Long) {
					pkgSize += 8;
				} else if (key instanceof byte[]) {
					pkgSize += calcMarshallSize((byte[]) key);
				} else if (key instanceof String) {
					pkgSize += calcMarshallSize((String) key);
				} else {
					// Unlike the collection version, which stops counting, an unknown key type
					// here throws an unchecked exception.
					throw new IllegalStateException("calcMarshallSize Map but unknown key type: " + key.getClass().getName());
				}

				T t = entry.getValue();
				if (t instanceof Integer) {
					pkgSize += 4;
				} else if (t instanceof Short) {
					pkgSize += 2;
				} else if (t instanceof Long) {
					pkgSize += 8;
				} else if (t instanceof Marshallable) {
					pkgSize += ((Marshallable) t).size();
				} else if (t instanceof String) {
					pkgSize += calcMarshallSize((String) t);
				} else if (t instanceof byte[]) {
					pkgSize += calcMarshallSize((byte[]) t);
				} else {
					// An unknown value type also throws, so a size is returned only when every
					// entry is recognised.
					throw new IllegalStateException("calcMarshallSize Map but unknown value type: " + t.getClass().getName());
				}
			}
		}

		return pkgSize;
	}

	public static String unMarshallShortString(ByteBuffer bb) throws InvalidProtocolData {
		try {
			// The same signed 2-byte length prefix that marshall(ByteBuffer, String) writes.
			short len = bb.getShort();

			// A negative prefix throws InvalidProtocolData(1) before anything is read.
			if (len < 0 || len > 256 * 1024) {
				throw new InvalidProtocolData(1);
			}

			String theString = null;
			// A zero length returns null, so an empty string sent by the peer arrives as null.
			if (len > 0) {
				byte[] byteArray = new byte[len];
				bb.get(byteArray);
				// Decodes with the platform default charset, which must match the charset getBytes
				// used on the sending side for non-ASCII text to survive.
				theString = new String(byteArray);
			}

			return theString;
		} catch (BufferUnderflowException e) {
			// Too few bytes for the stated length becomes InvalidProtocolData, consistent with
			// unMarshallByteArray.
			e.printStackTrace();
			InvalidProtocolData ipd = new InvalidProtocolData(e);
			throw ipd;
		}
	}
}
