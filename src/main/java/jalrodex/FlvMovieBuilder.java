/*
 * Builds a SWF movie in memory from a list of pre-encoded video frames and writes it to one file.
 * The movie can also carry streamed audio, RDF metadata and a band of up to three centred text
 * rows. writeMovie is the single public entry. It adds the header and descriptive tags, calls
 * drawLayout to define the band shape, fonts and text fields, then emits one displayed frame per
 * video frame before encoding. drawLayout, addTextRow and loadFontEntry share one
 * character-identifier counter that starts at 1 and is passed on through return values, and the
 * first identifier it leaves free becomes the video's. normalizeText, stripLeadingColon and
 * escapeXml prepare the same strings for the metadata, and sneakyThrow rethrows every failure
 * unchanged.
 */
package jalrodex;

import com.flagstone.transform.Background;
import com.flagstone.transform.DoABC;
import com.flagstone.transform.Movie;
import com.flagstone.transform.MovieHeader;
import com.flagstone.transform.MovieMetaData;
import com.flagstone.transform.MovieTag;
import com.flagstone.transform.Place2;
import com.flagstone.transform.ScenesAndLabels;
import com.flagstone.transform.ShowFrame;
import com.flagstone.transform.SymbolClass;
import com.flagstone.transform.datatype.Bounds;
import com.flagstone.transform.datatype.Color;
import com.flagstone.transform.datatype.CoordTransform;
import com.flagstone.transform.datatype.HorizontalAlign;
import com.flagstone.transform.fillstyle.SolidFill;
import com.flagstone.transform.font.DefineFont2;
import com.flagstone.transform.sound.SoundStreamHead2;
import com.flagstone.transform.text.DefineTextField;
import com.flagstone.transform.util.font.AWTDecoder;
import com.flagstone.transform.util.shape.Canvas;
import com.flagstone.transform.util.sound.SoundFactory;
import com.flagstone.transform.util.text.CharacterSet;
import com.flagstone.transform.util.text.TextTable;
import com.flagstone.transform.video.Deblocking;
import com.flagstone.transform.video.VideoFormat;
import media.swf.tags.FileAttributesTag;
import swf.tags.DefineVideo;
import swf.tags.VideoFrame2;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds no instance state: every member is static, and the private constructor prevents
 * construction. The only shared data is abcBytes, filled once when the class is initialised and
 * then read by writeMovie for each movie it builds.
 */
public class FlvMovieBuilder {
    /**
     * Filled by the static block below, which completes during class initialisation, before any
     * method of the class can run. writeMovie passes this same array to each DoABC tag it creates,
     * and nothing in the class writes to it afterwards.
     */
    private static final byte[] abcBytes;

    // Compiled ActionScript bytecode for the player controls, embedded through a DoABC tag.
    static {
        // The array length fixes the size of the DoABC payload. Only non-zero bytes are assigned
        // below, and every other index keeps Java's default of zero. Removing, adding or moving an
        // assignment therefore changes the payload.
        abcBytes = new byte[2411];

        abcBytes[0] = 16;
        abcBytes[2] = 46;
        abcBytes[6] = 29;
        abcBytes[13] = -24;
        abcBytes[14] = 63;
        abcBytes[15] = -102;
        abcBytes[16] = -103;
        abcBytes[17] = -103;
        abcBytes[18] = -103;
        abcBytes[19] = -103;
        abcBytes[20] = -103;
        abcBytes[21] = -87;
        abcBytes[22] = 63;
        abcBytes[29] = -32;
        abcBytes[30] = 63;
        abcBytes[31] = 123;
        abcBytes[32] = 20;
        abcBytes[33] = -82;
        abcBytes[34] = 71;
        abcBytes[35] = -31;
        abcBytes[36] = 122;
        abcBytes[37] = -124;
        abcBytes[38] = 63;
        abcBytes[39] = 123;
        abcBytes[40] = 20;
        abcBytes[41] = -82;
        abcBytes[42] = 71;
        abcBytes[43] = -31;
        abcBytes[44] = 122;
        abcBytes[45] = -108;
        abcBytes[46] = 63;
        abcBytes[47] = -72;
        abcBytes[48] = 30;
        abcBytes[49] = -123;
        abcBytes[50] = -21;
        abcBytes[51] = 81;
        abcBytes[52] = -72;
        abcBytes[53] = -98;
        abcBytes[54] = 63;
        abcBytes[55] = 123;
        abcBytes[56] = 20;
        abcBytes[57] = -82;
        abcBytes[58] = 71;
        abcBytes[59] = -31;
        abcBytes[60] = 122;
        abcBytes[61] = -92;
        abcBytes[62] = 63;
        abcBytes[63] = -72;
        abcBytes[64] = 30;
        abcBytes[65] = -123;
        abcBytes[66] = -21;
        abcBytes[67] = 81;
        abcBytes[68] = -72;
        abcBytes[69] = -82;
        abcBytes[70] = 63;
        abcBytes[71] = -20;
        abcBytes[72] = 81;
        abcBytes[73] = -72;
        abcBytes[74] = 30;
        abcBytes[75] = -123;
        abcBytes[76] = -21;
        abcBytes[77] = -79;
        abcBytes[78] = 63;
        abcBytes[79] = 123;
        abcBytes[80] = 20;
        abcBytes[81] = -82;
        abcBytes[82] = 71;
        abcBytes[83] = -31;
        abcBytes[84] = 122;
        abcBytes[85] = -76;
        abcBytes[86] = 63;
        abcBytes[87] = 10;
        abcBytes[88] = -41;
        abcBytes[89] = -93;
        abcBytes[90] = 112;
        abcBytes[91] = 61;
        abcBytes[92] = 10;
        abcBytes[93] = -73;
        abcBytes[94] = 63;
        abcBytes[95] = -102;
        abcBytes[96] = -103;
        abcBytes[97] = -103;
        abcBytes[98] = -103;
        abcBytes[99] = -103;
        abcBytes[100] = -103;
        abcBytes[101] = -71;
        abcBytes[102] = 63;
        abcBytes[103] = -72;
        abcBytes[104] = 30;
        abcBytes[105] = -123;
        abcBytes[106] = -21;
        abcBytes[107] = 81;
        abcBytes[108] = -72;
        abcBytes[109] = -66;
        abcBytes[110] = 63;
        abcBytes[111] = -20;
        abcBytes[112] = 81;
        abcBytes[113] = -72;
        abcBytes[114] = 30;
        abcBytes[115] = -123;
        abcBytes[116] = -21;
        abcBytes[117] = -63;
        abcBytes[118] = 63;
        abcBytes[119] = 123;
        abcBytes[120] = 20;
        abcBytes[121] = -82;
        abcBytes[122] = 71;
        abcBytes[123] = -31;
        abcBytes[124] = 122;
        abcBytes[125] = -60;
        abcBytes[126] = 63;
        abcBytes[127] = 10;
        abcBytes[128] = -41;
        abcBytes[129] = -93;
        abcBytes[130] = 112;
        abcBytes[131] = 61;
        abcBytes[132] = 10;
        abcBytes[133] = -57;
        abcBytes[134] = 63;
        abcBytes[135] = -102;
        abcBytes[136] = -103;
        abcBytes[137] = -103;
        abcBytes[138] = -103;
        abcBytes[139] = -103;
        abcBytes[140] = -103;
        abcBytes[141] = -55;
        abcBytes[142] = 63;
        abcBytes[143] = 41;
        abcBytes[144] = 92;
        abcBytes[145] = -113;
        abcBytes[146] = -62;
        abcBytes[147] = -11;
        abcBytes[148] = 40;
        abcBytes[149] = -52;
        abcBytes[150] = 63;
        abcBytes[151] = -72;
        abcBytes[152] = 30;
        abcBytes[153] = -123;
        abcBytes[154] = -21;
        abcBytes[155] = 81;
        abcBytes[156] = -72;
        abcBytes[157] = -50;
        abcBytes[158] = 63;
        abcBytes[159] = 72;
        abcBytes[160] = -31;
        abcBytes[161] = 122;
        abcBytes[162] = 20;
        abcBytes[163] = -82;
        abcBytes[164] = 71;
        abcBytes[165] = -47;
        abcBytes[166] = 63;
        abcBytes[167] = 51;
        abcBytes[168] = 51;
        abcBytes[169] = 51;
        abcBytes[170] = 51;
        abcBytes[171] = 51;
        abcBytes[172] = 51;
        abcBytes[173] = -45;
        abcBytes[174] = 63;
        abcBytes[175] = 102;
        abcBytes[176] = 102;
        abcBytes[177] = 102;
        abcBytes[178] = 102;
        abcBytes[179] = 102;
        abcBytes[180] = 102;
        abcBytes[181] = -42;
        abcBytes[182] = 63;
        abcBytes[183] = -102;
        abcBytes[184] = -103;
        abcBytes[185] = -103;
        abcBytes[186] = -103;
        abcBytes[187] = -103;
        abcBytes[188] = -103;
        abcBytes[189] = -39;
        abcBytes[190] = 63;
        abcBytes[191] = -51;
        abcBytes[192] = -52;
        abcBytes[193] = -52;
        abcBytes[194] = -52;
        abcBytes[195] = -52;
        abcBytes[196] = -52;
        abcBytes[197] = -36;
        abcBytes[198] = 63;
        abcBytes[199] = 51;
        abcBytes[200] = 51;
        abcBytes[201] = 51;
        abcBytes[202] = 51;
        abcBytes[203] = 51;
        abcBytes[204] = 51;
        abcBytes[205] = -29;
        abcBytes[206] = 63;
        abcBytes[207] = 102;
        abcBytes[208] = 102;
        abcBytes[209] = 102;
        abcBytes[210] = 102;
        abcBytes[211] = 102;
        abcBytes[212] = 102;
        abcBytes[213] = -26;
        abcBytes[214] = 63;
        abcBytes[215] = -102;
        abcBytes[216] = -103;
        abcBytes[217] = -103;
        abcBytes[218] = -103;
        abcBytes[219] = -103;
        abcBytes[220] = -103;
        abcBytes[221] = -23;
        abcBytes[222] = 63;
        abcBytes[223] = -51;
        abcBytes[224] = -52;
        abcBytes[225] = -52;
        abcBytes[226] = -52;
        abcBytes[227] = -52;
        abcBytes[228] = -52;
        abcBytes[229] = -20;
        abcBytes[230] = 63;
        abcBytes[231] = 79;
        abcBytes[232] = 12;
        abcBytes[233] = 102;
        abcBytes[234] = 108;
        abcBytes[235] = 97;
        abcBytes[236] = 115;
        abcBytes[237] = 104;
        abcBytes[238] = 46;
        abcBytes[239] = 101;
        abcBytes[240] = 118;
        abcBytes[241] = 101;
        abcBytes[242] = 110;
        abcBytes[243] = 116;
        abcBytes[244] = 115;
        abcBytes[245] = 5;
        abcBytes[246] = 69;
        abcBytes[247] = 118;
        abcBytes[248] = 101;
        abcBytes[249] = 110;
        abcBytes[250] = 116;
        abcBytes[251] = 13;
        abcBytes[252] = 75;
        abcBytes[253] = 101;
        abcBytes[254] = 121;
        abcBytes[255] = 98;
        abcBytes[256] = 111;
        abcBytes[257] = 97;
        abcBytes[258] = 114;
        abcBytes[259] = 100;
        abcBytes[260] = 69;
        abcBytes[261] = 118;
        abcBytes[262] = 101;
        abcBytes[263] = 110;
        abcBytes[264] = 116;
        abcBytes[265] = 16;
        abcBytes[266] = 97;
        abcBytes[267] = 115;
        abcBytes[268] = 51;
        abcBytes[269] = 95;
        abcBytes[270] = 99;
        abcBytes[271] = 111;
        abcBytes[272] = 110;
        abcBytes[273] = 116;
        abcBytes[274] = 114;
        abcBytes[275] = 111;
        abcBytes[276] = 108;
        abcBytes[277] = 115;
        abcBytes[278] = 95;
        abcBytes[279] = 102;
        abcBytes[280] = 108;
        abcBytes[281] = 97;
        abcBytes[282] = 12;
        abcBytes[283] = 77;
        abcBytes[284] = 97;
        abcBytes[285] = 105;
        abcBytes[286] = 110;
        abcBytes[287] = 84;
        abcBytes[288] = 105;
        abcBytes[289] = 109;
        abcBytes[290] = 101;
        abcBytes[291] = 108;
        abcBytes[292] = 105;
        abcBytes[293] = 110;
        abcBytes[294] = 101;
        abcBytes[295] = 13;
        abcBytes[296] = 102;
        abcBytes[297] = 108;
        abcBytes[298] = 97;
        abcBytes[299] = 115;
        abcBytes[300] = 104;
        abcBytes[301] = 46;
        abcBytes[302] = 100;
        abcBytes[303] = 105;
        abcBytes[304] = 115;
        abcBytes[305] = 112;
        abcBytes[306] = 108;
        abcBytes[307] = 97;
        abcBytes[308] = 121;
        abcBytes[309] = 9;
        abcBytes[310] = 77;
        abcBytes[311] = 111;
        abcBytes[312] = 118;
        abcBytes[313] = 105;
        abcBytes[314] = 101;
        abcBytes[315] = 67;
        abcBytes[316] = 108;
        abcBytes[317] = 105;
        abcBytes[318] = 112;
        abcBytes[319] = 29;
        abcBytes[320] = 97;
        abcBytes[321] = 115;
        abcBytes[322] = 51;
        abcBytes[323] = 95;
        abcBytes[324] = 99;
        abcBytes[325] = 111;
        abcBytes[326] = 110;
        abcBytes[327] = 116;
        abcBytes[328] = 114;
        abcBytes[329] = 111;
        abcBytes[330] = 108;
        abcBytes[331] = 115;
        abcBytes[332] = 95;
        abcBytes[333] = 102;
        abcBytes[334] = 108;
        abcBytes[335] = 97;
        abcBytes[336] = 58;
        abcBytes[337] = 77;
        abcBytes[338] = 97;
        abcBytes[339] = 105;
        abcBytes[340] = 110;
        abcBytes[341] = 84;
        abcBytes[342] = 105;
        abcBytes[343] = 109;
        abcBytes[344] = 101;
        abcBytes[345] = 108;
        abcBytes[346] = 105;
        abcBytes[347] = 110;
        abcBytes[348] = 101;
        abcBytes[350] = 12;
        abcBytes[351] = 116;
        abcBytes[352] = 104;
        abcBytes[353] = 101;
        abcBytes[354] = 76;
        abcBytes[355] = 97;
        abcBytes[356] = 115;
        abcBytes[357] = 116;
        abcBytes[358] = 70;
        abcBytes[359] = 114;
        abcBytes[360] = 97;
        abcBytes[361] = 109;
        abcBytes[362] = 101;
        abcBytes[363] = 6;
        abcBytes[364] = 78;
        abcBytes[365] = 117;
        abcBytes[366] = 109;
        abcBytes[367] = 98;
        abcBytes[368] = 101;
        abcBytes[369] = 114;
        abcBytes[370] = 16;
        abcBytes[371] = 99;
        abcBytes[372] = 117;
        abcBytes[373] = 114;
        abcBytes[374] = 114;
        abcBytes[375] = 101;
        abcBytes[376] = 110;
        abcBytes[377] = 116;
        abcBytes[378] = 108;
        abcBytes[379] = 121;
        abcBytes[380] = 80;
        abcBytes[381] = 108;
        abcBytes[382] = 97;
        abcBytes[383] = 121;
        abcBytes[384] = 105;
        abcBytes[385] = 110;
        abcBytes[386] = 103;
        abcBytes[387] = 7;
        abcBytes[388] = 66;
        abcBytes[389] = 111;
        abcBytes[390] = 111;
        abcBytes[391] = 108;
        abcBytes[392] = 101;
        abcBytes[393] = 97;
        abcBytes[394] = 110;
        abcBytes[395] = 7;
        abcBytes[396] = 112;
        abcBytes[397] = 108;
        abcBytes[398] = 97;
        abcBytes[399] = 121;
        abcBytes[400] = 68;
        abcBytes[401] = 105;
        abcBytes[402] = 114;
        abcBytes[403] = 3;
        abcBytes[404] = 105;
        abcBytes[405] = 110;
        abcBytes[406] = 116;
        abcBytes[407] = 15;
        abcBytes[408] = 109;
        abcBytes[409] = 97;
        abcBytes[410] = 110;
        abcBytes[411] = 117;
        abcBytes[412] = 97;
        abcBytes[413] = 108;
        abcBytes[414] = 108;
        abcBytes[415] = 121;
        abcBytes[416] = 83;
        abcBytes[417] = 116;
        abcBytes[418] = 111;
        abcBytes[419] = 112;
        abcBytes[420] = 112;
        abcBytes[421] = 101;
        abcBytes[422] = 100;
        abcBytes[423] = 4;
        abcBytes[424] = 118;
        abcBytes[425] = 111;
        abcBytes[426] = 108;
        abcBytes[427] = 115;
        abcBytes[428] = 5;
        abcBytes[429] = 65;
        abcBytes[430] = 114;
        abcBytes[431] = 114;
        abcBytes[432] = 97;
        abcBytes[433] = 121;
        abcBytes[434] = 3;
        abcBytes[435] = 118;
        abcBytes[436] = 111;
        abcBytes[437] = 108;
        abcBytes[438] = 11;
        abcBytes[439] = 102;
        abcBytes[440] = 114;
        abcBytes[441] = 97;
        abcBytes[442] = 109;
        abcBytes[443] = 101;
        abcBytes[444] = 85;
        abcBytes[445] = 112;
        abcBytes[446] = 100;
        abcBytes[447] = 97;
        abcBytes[448] = 116;
        abcBytes[449] = 101;
        abcBytes[450] = 10;
        abcBytes[451] = 114;
        abcBytes[452] = 101;
        abcBytes[453] = 97;
        abcBytes[454] = 99;
        abcBytes[455] = 116;
        abcBytes[456] = 84;
        abcBytes[457] = 111;
        abcBytes[458] = 75;
        abcBytes[459] = 101;
        abcBytes[460] = 121;
        abcBytes[461] = 6;
        abcBytes[462] = 102;
        abcBytes[463] = 114;
        abcBytes[464] = 97;
        abcBytes[465] = 109;
        abcBytes[466] = 101;
        abcBytes[467] = 49;
        abcBytes[468] = 12;
        abcBytes[469] = 99;
        abcBytes[470] = 117;
        abcBytes[471] = 114;
        abcBytes[472] = 114;
        abcBytes[473] = 101;
        abcBytes[474] = 110;
        abcBytes[475] = 116;
        abcBytes[476] = 70;
        abcBytes[477] = 114;
        abcBytes[478] = 97;
        abcBytes[479] = 109;
        abcBytes[480] = 101;
        abcBytes[481] = 12;
        abcBytes[482] = 102;
        abcBytes[483] = 114;
        abcBytes[484] = 97;
        abcBytes[485] = 109;
        abcBytes[486] = 101;
        abcBytes[487] = 115;
        abcBytes[488] = 76;
        abcBytes[489] = 111;
        abcBytes[490] = 97;
        abcBytes[491] = 100;
        abcBytes[492] = 101;
        abcBytes[493] = 100;
        abcBytes[494] = 11;
        abcBytes[495] = 116;
        abcBytes[496] = 111;
        abcBytes[497] = 116;
        abcBytes[498] = 97;
        abcBytes[499] = 108;
        abcBytes[500] = 70;
        abcBytes[501] = 114;
        abcBytes[502] = 97;
        abcBytes[503] = 109;
        abcBytes[504] = 101;
        abcBytes[505] = 115;
        abcBytes[506] = 7;
        abcBytes[507] = 107;
        abcBytes[508] = 101;
        abcBytes[509] = 121;
        abcBytes[510] = 67;
        abcBytes[511] = 111;
        abcBytes[512] = 100;
        abcBytes[513] = 101;
        abcBytes[514] = 4;
        abcBytes[515] = 115;
        abcBytes[516] = 116;
        abcBytes[517] = 111;
        abcBytes[518] = 112;
        abcBytes[519] = 4;
        abcBytes[520] = 112;
        abcBytes[521] = 108;
        abcBytes[522] = 97;
        abcBytes[523] = 121;
        abcBytes[524] = 6;
        abcBytes[525] = 108;
        abcBytes[526] = 101;
        abcBytes[527] = 110;
        abcBytes[528] = 103;
        abcBytes[529] = 116;
        abcBytes[530] = 104;
        abcBytes[531] = 33;
        abcBytes[532] = 104;
        abcBytes[533] = 116;
        abcBytes[534] = 116;
        abcBytes[535] = 112;
        abcBytes[536] = 58;
        abcBytes[537] = 47;
        abcBytes[538] = 47;
        abcBytes[539] = 97;
        abcBytes[540] = 100;
        abcBytes[541] = 111;
        abcBytes[542] = 98;
        abcBytes[543] = 101;
        abcBytes[544] = 46;
        abcBytes[545] = 99;
        abcBytes[546] = 111;
        abcBytes[547] = 109;
        abcBytes[548] = 47;
        abcBytes[549] = 65;
        abcBytes[550] = 83;
        abcBytes[551] = 51;
        abcBytes[552] = 47;
        abcBytes[553] = 50;
        abcBytes[554] = 48;
        abcBytes[555] = 48;
        abcBytes[556] = 54;
        abcBytes[557] = 47;
        abcBytes[558] = 98;
        abcBytes[559] = 117;
        abcBytes[560] = 105;
        abcBytes[561] = 108;
        abcBytes[562] = 116;
        abcBytes[563] = 105;
        abcBytes[564] = 110;
        abcBytes[565] = 11;
        abcBytes[566] = 97;
        abcBytes[567] = 100;
        abcBytes[568] = 111;
        abcBytes[569] = 98;
        abcBytes[570] = 101;
        abcBytes[571] = 46;
        abcBytes[572] = 117;
        abcBytes[573] = 116;
        abcBytes[574] = 105;
        abcBytes[575] = 108;
        abcBytes[576] = 115;
        abcBytes[577] = 19;
        abcBytes[578] = 102;
        abcBytes[579] = 108;
        abcBytes[580] = 97;
        abcBytes[581] = 115;
        abcBytes[582] = 104;
        abcBytes[583] = 46;
        abcBytes[584] = 97;
        abcBytes[585] = 99;
        abcBytes[586] = 99;
        abcBytes[587] = 101;
        abcBytes[588] = 115;
        abcBytes[589] = 115;
        abcBytes[590] = 105;
        abcBytes[591] = 98;
        abcBytes[592] = 105;
        abcBytes[593] = 108;
        abcBytes[594] = 105;
        abcBytes[595] = 116;
        abcBytes[596] = 121;
        abcBytes[597] = 13;
        abcBytes[598] = 102;
        abcBytes[599] = 108;
        abcBytes[600] = 97;
        abcBytes[601] = 115;
        abcBytes[602] = 104;
        abcBytes[603] = 46;
        abcBytes[604] = 100;
        abcBytes[605] = 101;
        abcBytes[606] = 115;
        abcBytes[607] = 107;
        abcBytes[608] = 116;
        abcBytes[609] = 111;
        abcBytes[610] = 112;
        abcBytes[611] = 12;
        abcBytes[612] = 102;
        abcBytes[613] = 108;
        abcBytes[614] = 97;
        abcBytes[615] = 115;
        abcBytes[616] = 104;
        abcBytes[617] = 46;
        abcBytes[618] = 101;
        abcBytes[619] = 114;
        abcBytes[620] = 114;
        abcBytes[621] = 111;
        abcBytes[622] = 114;
        abcBytes[623] = 115;
        abcBytes[624] = 14;
        abcBytes[625] = 102;
        abcBytes[626] = 108;
        abcBytes[627] = 97;
        abcBytes[628] = 115;
        abcBytes[629] = 104;
        abcBytes[630] = 46;
        abcBytes[631] = 101;
        abcBytes[632] = 120;
        abcBytes[633] = 116;
        abcBytes[634] = 101;
        abcBytes[635] = 114;
        abcBytes[636] = 110;
        abcBytes[637] = 97;
        abcBytes[638] = 108;
        abcBytes[639] = 13;
        abcBytes[640] = 102;
        abcBytes[641] = 108;
        abcBytes[642] = 97;
        abcBytes[643] = 115;
        abcBytes[644] = 104;
        abcBytes[645] = 46;
        abcBytes[646] = 102;
        abcBytes[647] = 105;
        abcBytes[648] = 108;
        abcBytes[649] = 116;
        abcBytes[650] = 101;
        abcBytes[651] = 114;
        abcBytes[652] = 115;
        abcBytes[653] = 10;
        abcBytes[654] = 102;
        abcBytes[655] = 108;
        abcBytes[656] = 97;
        abcBytes[657] = 115;
        abcBytes[658] = 104;
        abcBytes[659] = 46;
        abcBytes[660] = 103;
        abcBytes[661] = 101;
        abcBytes[662] = 111;
        abcBytes[663] = 109;
        abcBytes[664] = 19;
        abcBytes[665] = 102;
        abcBytes[666] = 108;
        abcBytes[667] = 97;
        abcBytes[668] = 115;
        abcBytes[669] = 104;
        abcBytes[670] = 46;
        abcBytes[671] = 103;
        abcBytes[672] = 108;
        abcBytes[673] = 111;
        abcBytes[674] = 98;
        abcBytes[675] = 97;
        abcBytes[676] = 108;
        abcBytes[677] = 105;
        abcBytes[678] = 122;
        abcBytes[679] = 97;
        abcBytes[680] = 116;
        abcBytes[681] = 105;
        abcBytes[682] = 111;
        abcBytes[683] = 110;
        abcBytes[684] = 11;
        abcBytes[685] = 102;
        abcBytes[686] = 108;
        abcBytes[687] = 97;
        abcBytes[688] = 115;
        abcBytes[689] = 104;
        abcBytes[690] = 46;
        abcBytes[691] = 109;
        abcBytes[692] = 101;
        abcBytes[693] = 100;
        abcBytes[694] = 105;
        abcBytes[695] = 97;
        abcBytes[696] = 9;
        abcBytes[697] = 102;
        abcBytes[698] = 108;
        abcBytes[699] = 97;
        abcBytes[700] = 115;
        abcBytes[701] = 104;
        abcBytes[702] = 46;
        abcBytes[703] = 110;
        abcBytes[704] = 101;
        abcBytes[705] = 116;
        abcBytes[706] = 13;
        abcBytes[707] = 102;
        abcBytes[708] = 108;
        abcBytes[709] = 97;
        abcBytes[710] = 115;
        abcBytes[711] = 104;
        abcBytes[712] = 46;
        abcBytes[713] = 110;
        abcBytes[714] = 101;
        abcBytes[715] = 116;
        abcBytes[716] = 46;
        abcBytes[717] = 100;
        abcBytes[718] = 114;
        abcBytes[719] = 109;
        abcBytes[720] = 14;
        abcBytes[721] = 102;
        abcBytes[722] = 108;
        abcBytes[723] = 97;
        abcBytes[724] = 115;
        abcBytes[725] = 104;
        abcBytes[726] = 46;
        abcBytes[727] = 112;
        abcBytes[728] = 114;
        abcBytes[729] = 105;
        abcBytes[730] = 110;
        abcBytes[731] = 116;
        abcBytes[732] = 105;
        abcBytes[733] = 110;
        abcBytes[734] = 103;
        abcBytes[735] = 14;
        abcBytes[736] = 102;
        abcBytes[737] = 108;
        abcBytes[738] = 97;
        abcBytes[739] = 115;
        abcBytes[740] = 104;
        abcBytes[741] = 46;
        abcBytes[742] = 112;
        abcBytes[743] = 114;
        abcBytes[744] = 111;
        abcBytes[745] = 102;
        abcBytes[746] = 105;
        abcBytes[747] = 108;
        abcBytes[748] = 101;
        abcBytes[749] = 114;
        abcBytes[750] = 13;
        abcBytes[751] = 102;
        abcBytes[752] = 108;
        abcBytes[753] = 97;
        abcBytes[754] = 115;
        abcBytes[755] = 104;
        abcBytes[756] = 46;
        abcBytes[757] = 115;
        abcBytes[758] = 97;
        abcBytes[759] = 109;
        abcBytes[760] = 112;
        abcBytes[761] = 108;
        abcBytes[762] = 101;
        abcBytes[763] = 114;
        abcBytes[764] = 13;
        abcBytes[765] = 102;
        abcBytes[766] = 108;
        abcBytes[767] = 97;
        abcBytes[768] = 115;
        abcBytes[769] = 104;
        abcBytes[770] = 46;
        abcBytes[771] = 115;
        abcBytes[772] = 101;
        abcBytes[773] = 110;
        abcBytes[774] = 115;
        abcBytes[775] = 111;
        abcBytes[776] = 114;
        abcBytes[777] = 115;
        abcBytes[778] = 12;
        abcBytes[779] = 102;
        abcBytes[780] = 108;
        abcBytes[781] = 97;
        abcBytes[782] = 115;
        abcBytes[783] = 104;
        abcBytes[784] = 46;
        abcBytes[785] = 115;
        abcBytes[786] = 121;
        abcBytes[787] = 115;
        abcBytes[788] = 116;
        abcBytes[789] = 101;
        abcBytes[790] = 109;
        abcBytes[791] = 10;
        abcBytes[792] = 102;
        abcBytes[793] = 108;
        abcBytes[794] = 97;
        abcBytes[795] = 115;
        abcBytes[796] = 104;
        abcBytes[797] = 46;
        abcBytes[798] = 116;
        abcBytes[799] = 101;
        abcBytes[800] = 120;
        abcBytes[801] = 116;
        abcBytes[802] = 14;
        abcBytes[803] = 102;
        abcBytes[804] = 108;
        abcBytes[805] = 97;
        abcBytes[806] = 115;
        abcBytes[807] = 104;
        abcBytes[808] = 46;
        abcBytes[809] = 116;
        abcBytes[810] = 101;
        abcBytes[811] = 120;
        abcBytes[812] = 116;
        abcBytes[813] = 46;
        abcBytes[814] = 105;
        abcBytes[815] = 109;
        abcBytes[816] = 101;
        abcBytes[817] = 17;
        abcBytes[818] = 102;
        abcBytes[819] = 108;
        abcBytes[820] = 97;
        abcBytes[821] = 115;
        abcBytes[822] = 104;
        abcBytes[823] = 46;
        abcBytes[824] = 116;
        abcBytes[825] = 101;
        abcBytes[826] = 120;
        abcBytes[827] = 116;
        abcBytes[828] = 46;
        abcBytes[829] = 101;
        abcBytes[830] = 110;
        abcBytes[831] = 103;
        abcBytes[832] = 105;
        abcBytes[833] = 110;
        abcBytes[834] = 101;
        abcBytes[835] = 8;
        abcBytes[836] = 102;
        abcBytes[837] = 108;
        abcBytes[838] = 97;
        abcBytes[839] = 115;
        abcBytes[840] = 104;
        abcBytes[841] = 46;
        abcBytes[842] = 117;
        abcBytes[843] = 105;
        abcBytes[844] = 11;
        abcBytes[845] = 102;
        abcBytes[846] = 108;
        abcBytes[847] = 97;
        abcBytes[848] = 115;
        abcBytes[849] = 104;
        abcBytes[850] = 46;
        abcBytes[851] = 117;
        abcBytes[852] = 116;
        abcBytes[853] = 105;
        abcBytes[854] = 108;
        abcBytes[855] = 115;
        abcBytes[856] = 9;
        abcBytes[857] = 102;
        abcBytes[858] = 108;
        abcBytes[859] = 97;
        abcBytes[860] = 115;
        abcBytes[861] = 104;
        abcBytes[862] = 46;
        abcBytes[863] = 120;
        abcBytes[864] = 109;
        abcBytes[865] = 108;
        abcBytes[866] = 23;
        abcBytes[867] = 102;
        abcBytes[868] = 108;
        abcBytes[869] = 97;
        abcBytes[870] = 115;
        abcBytes[871] = 104;
        abcBytes[872] = 46;
        abcBytes[873] = 100;
        abcBytes[874] = 105;
        abcBytes[875] = 115;
        abcBytes[876] = 112;
        abcBytes[877] = 108;
        abcBytes[878] = 97;
        abcBytes[879] = 121;
        abcBytes[880] = 58;
        abcBytes[881] = 77;
        abcBytes[882] = 111;
        abcBytes[883] = 118;
        abcBytes[884] = 105;
        abcBytes[885] = 101;
        abcBytes[886] = 67;
        abcBytes[887] = 108;
        abcBytes[888] = 105;
        abcBytes[889] = 112;
        abcBytes[890] = 20;
        abcBytes[891] = 102;
        abcBytes[892] = 108;
        abcBytes[893] = 97;
        abcBytes[894] = 115;
        abcBytes[895] = 104;
        abcBytes[896] = 46;
        abcBytes[897] = 100;
        abcBytes[898] = 105;
        abcBytes[899] = 115;
        abcBytes[900] = 112;
        abcBytes[901] = 108;
        abcBytes[902] = 97;
        abcBytes[903] = 121;
        abcBytes[904] = 58;
        abcBytes[905] = 83;
        abcBytes[906] = 112;
        abcBytes[907] = 114;
        abcBytes[908] = 105;
        abcBytes[909] = 116;
        abcBytes[910] = 101;
        abcBytes[911] = 36;
        abcBytes[912] = 102;
        abcBytes[913] = 108;
        abcBytes[914] = 97;
        abcBytes[915] = 115;
        abcBytes[916] = 104;
        abcBytes[917] = 46;
        abcBytes[918] = 100;
        abcBytes[919] = 105;
        abcBytes[920] = 115;
        abcBytes[921] = 112;
        abcBytes[922] = 108;
        abcBytes[923] = 97;
        abcBytes[924] = 121;
        abcBytes[925] = 58;
        abcBytes[926] = 68;
        abcBytes[927] = 105;
        abcBytes[928] = 115;
        abcBytes[929] = 112;
        abcBytes[930] = 108;
        abcBytes[931] = 97;
        abcBytes[932] = 121;
        abcBytes[933] = 79;
        abcBytes[934] = 98;
        abcBytes[935] = 106;
        abcBytes[936] = 101;
        abcBytes[937] = 99;
        abcBytes[938] = 116;
        abcBytes[939] = 67;
        abcBytes[940] = 111;
        abcBytes[941] = 110;
        abcBytes[942] = 116;
        abcBytes[943] = 97;
        abcBytes[944] = 105;
        abcBytes[945] = 110;
        abcBytes[946] = 101;
        abcBytes[947] = 114;
        abcBytes[948] = 31;
        abcBytes[949] = 102;
        abcBytes[950] = 108;
        abcBytes[951] = 97;
        abcBytes[952] = 115;
        abcBytes[953] = 104;
        abcBytes[954] = 46;
        abcBytes[955] = 100;
        abcBytes[956] = 105;
        abcBytes[957] = 115;
        abcBytes[958] = 112;
        abcBytes[959] = 108;
        abcBytes[960] = 97;
        abcBytes[961] = 121;
        abcBytes[962] = 58;
        abcBytes[963] = 73;
        abcBytes[964] = 110;
        abcBytes[965] = 116;
        abcBytes[966] = 101;
        abcBytes[967] = 114;
        abcBytes[968] = 97;
        abcBytes[969] = 99;
        abcBytes[970] = 116;
        abcBytes[971] = 105;
        abcBytes[972] = 118;
        abcBytes[973] = 101;
        abcBytes[974] = 79;
        abcBytes[975] = 98;
        abcBytes[976] = 106;
        abcBytes[977] = 101;
        abcBytes[978] = 99;
        abcBytes[979] = 116;
        abcBytes[980] = 27;
        abcBytes[981] = 102;
        abcBytes[982] = 108;
        abcBytes[983] = 97;
        abcBytes[984] = 115;
        abcBytes[985] = 104;
        abcBytes[986] = 46;
        abcBytes[987] = 100;
        abcBytes[988] = 105;
        abcBytes[989] = 115;
        abcBytes[990] = 112;
        abcBytes[991] = 108;
        abcBytes[992] = 97;
        abcBytes[993] = 121;
        abcBytes[994] = 58;
        abcBytes[995] = 68;
        abcBytes[996] = 105;
        abcBytes[997] = 115;
        abcBytes[998] = 112;
        abcBytes[999] = 108;
        abcBytes[1000] = 97;
        abcBytes[1001] = 121;
        abcBytes[1002] = 79;
        abcBytes[1003] = 98;
        abcBytes[1004] = 106;
        abcBytes[1005] = 101;
        abcBytes[1006] = 99;
        abcBytes[1007] = 116;
        abcBytes[1008] = 28;
        abcBytes[1009] = 102;
        abcBytes[1010] = 108;
        abcBytes[1011] = 97;
        abcBytes[1012] = 115;
        abcBytes[1013] = 104;
        abcBytes[1014] = 46;
        abcBytes[1015] = 101;
        abcBytes[1016] = 118;
        abcBytes[1017] = 101;
        abcBytes[1018] = 110;
        abcBytes[1019] = 116;
        abcBytes[1020] = 115;
        abcBytes[1021] = 58;
        abcBytes[1022] = 69;
        abcBytes[1023] = 118;
        abcBytes[1024] = 101;
        abcBytes[1025] = 110;
        abcBytes[1026] = 116;
        abcBytes[1027] = 68;
        abcBytes[1028] = 105;
        abcBytes[1029] = 115;
        abcBytes[1030] = 112;
        abcBytes[1031] = 97;
        abcBytes[1032] = 116;
        abcBytes[1033] = 99;
        abcBytes[1034] = 104;
        abcBytes[1035] = 101;
        abcBytes[1036] = 114;
        abcBytes[1037] = 10;
        abcBytes[1038] = 83;
        abcBytes[1039] = 111;
        abcBytes[1040] = 117;
        abcBytes[1041] = 110;
        abcBytes[1042] = 100;
        abcBytes[1043] = 77;
        abcBytes[1044] = 105;
        abcBytes[1045] = 120;
        abcBytes[1046] = 101;
        abcBytes[1047] = 114;
        abcBytes[1048] = 14;
        abcBytes[1049] = 115;
        abcBytes[1050] = 111;
        abcBytes[1051] = 117;
        abcBytes[1052] = 110;
        abcBytes[1053] = 100;
        abcBytes[1054] = 84;
        abcBytes[1055] = 114;
        abcBytes[1056] = 97;
        abcBytes[1057] = 110;
        abcBytes[1058] = 115;
        abcBytes[1059] = 102;
        abcBytes[1060] = 111;
        abcBytes[1061] = 114;
        abcBytes[1062] = 109;
        abcBytes[1063] = 6;
        abcBytes[1064] = 118;
        abcBytes[1065] = 111;
        abcBytes[1066] = 108;
        abcBytes[1067] = 117;
        abcBytes[1068] = 109;
        abcBytes[1069] = 101;
        abcBytes[1070] = 14;
        abcBytes[1071] = 83;
        abcBytes[1072] = 111;
        abcBytes[1073] = 117;
        abcBytes[1074] = 110;
        abcBytes[1075] = 100;
        abcBytes[1076] = 84;
        abcBytes[1077] = 114;
        abcBytes[1078] = 97;
        abcBytes[1079] = 110;
        abcBytes[1080] = 115;
        abcBytes[1081] = 102;
        abcBytes[1082] = 111;
        abcBytes[1083] = 114;
        abcBytes[1084] = 109;
        abcBytes[1085] = 4;
        abcBytes[1086] = 77;
        abcBytes[1087] = 97;
        abcBytes[1088] = 116;
        abcBytes[1089] = 104;
        abcBytes[1090] = 5;
        abcBytes[1091] = 115;
        abcBytes[1092] = 116;
        abcBytes[1093] = 97;
        abcBytes[1094] = 103;
        abcBytes[1095] = 101;
        abcBytes[1096] = 9;
        abcBytes[1097] = 102;
        abcBytes[1098] = 114;
        abcBytes[1099] = 97;
        abcBytes[1100] = 109;
        abcBytes[1101] = 101;
        abcBytes[1102] = 82;
        abcBytes[1103] = 97;
        abcBytes[1104] = 116;
        abcBytes[1105] = 101;
        abcBytes[1106] = 4;
        abcBytes[1107] = 99;
        abcBytes[1108] = 101;
        abcBytes[1109] = 105;
        abcBytes[1110] = 108;
        abcBytes[1111] = 11;
        abcBytes[1112] = 103;
        abcBytes[1113] = 111;
        abcBytes[1114] = 116;
        abcBytes[1115] = 111;
        abcBytes[1116] = 65;
        abcBytes[1117] = 110;
        abcBytes[1118] = 100;
        abcBytes[1119] = 80;
        abcBytes[1120] = 108;
        abcBytes[1121] = 97;
        abcBytes[1122] = 121;
        abcBytes[1123] = 11;
        abcBytes[1124] = 103;
        abcBytes[1125] = 111;
        abcBytes[1126] = 116;
        abcBytes[1127] = 111;
        abcBytes[1128] = 65;
        abcBytes[1129] = 110;
        abcBytes[1130] = 100;
        abcBytes[1131] = 83;
        abcBytes[1132] = 116;
        abcBytes[1133] = 111;
        abcBytes[1134] = 112;
        abcBytes[1135] = 11;
        abcBytes[1136] = 69;
        abcBytes[1137] = 78;
        abcBytes[1138] = 84;
        abcBytes[1139] = 69;
        abcBytes[1140] = 82;
        abcBytes[1141] = 95;
        abcBytes[1142] = 70;
        abcBytes[1143] = 82;
        abcBytes[1144] = 65;
        abcBytes[1145] = 77;
        abcBytes[1146] = 69;
        abcBytes[1147] = 16;
        abcBytes[1148] = 97;
        abcBytes[1149] = 100;
        abcBytes[1150] = 100;
        abcBytes[1151] = 69;
        abcBytes[1152] = 118;
        abcBytes[1153] = 101;
        abcBytes[1154] = 110;
        abcBytes[1155] = 116;
        abcBytes[1156] = 76;
        abcBytes[1157] = 105;
        abcBytes[1158] = 115;
        abcBytes[1159] = 116;
        abcBytes[1160] = 101;
        abcBytes[1161] = 110;
        abcBytes[1162] = 101;
        abcBytes[1163] = 114;
        abcBytes[1164] = 8;
        abcBytes[1165] = 75;
        abcBytes[1166] = 69;
        abcBytes[1167] = 89;
        abcBytes[1168] = 95;
        abcBytes[1169] = 68;
        abcBytes[1170] = 79;
        abcBytes[1171] = 87;
        abcBytes[1172] = 78;
        abcBytes[1173] = 14;
        abcBytes[1174] = 97;
        abcBytes[1175] = 100;
        abcBytes[1176] = 100;
        abcBytes[1177] = 70;
        abcBytes[1178] = 114;
        abcBytes[1179] = 97;
        abcBytes[1180] = 109;
        abcBytes[1181] = 101;
        abcBytes[1182] = 83;
        abcBytes[1183] = 99;
        abcBytes[1184] = 114;
        abcBytes[1185] = 105;
        abcBytes[1186] = 112;
        abcBytes[1187] = 116;
        abcBytes[1188] = 6;
        abcBytes[1189] = 79;
        abcBytes[1190] = 98;
        abcBytes[1191] = 106;
        abcBytes[1192] = 101;
        abcBytes[1193] = 99;
        abcBytes[1194] = 116;
        abcBytes[1195] = 15;
        abcBytes[1196] = 69;
        abcBytes[1197] = 118;
        abcBytes[1198] = 101;
        abcBytes[1199] = 110;
        abcBytes[1200] = 116;
        abcBytes[1201] = 68;
        abcBytes[1202] = 105;
        abcBytes[1203] = 115;
        abcBytes[1204] = 112;
        abcBytes[1205] = 97;
        abcBytes[1206] = 116;
        abcBytes[1207] = 99;
        abcBytes[1208] = 104;
        abcBytes[1209] = 101;
        abcBytes[1210] = 114;
        abcBytes[1211] = 13;
        abcBytes[1212] = 68;
        abcBytes[1213] = 105;
        abcBytes[1214] = 115;
        abcBytes[1215] = 112;
        abcBytes[1216] = 108;
        abcBytes[1217] = 97;
        abcBytes[1218] = 121;
        abcBytes[1219] = 79;
        abcBytes[1220] = 98;
        abcBytes[1221] = 106;
        abcBytes[1222] = 101;
        abcBytes[1223] = 99;
        abcBytes[1224] = 116;
        abcBytes[1225] = 17;
        abcBytes[1226] = 73;
        abcBytes[1227] = 110;
        abcBytes[1228] = 116;
        abcBytes[1229] = 101;
        abcBytes[1230] = 114;
        abcBytes[1231] = 97;
        abcBytes[1232] = 99;
        abcBytes[1233] = 116;
        abcBytes[1234] = 105;
        abcBytes[1235] = 118;
        abcBytes[1236] = 101;
        abcBytes[1237] = 79;
        abcBytes[1238] = 98;
        abcBytes[1239] = 106;
        abcBytes[1240] = 101;
        abcBytes[1241] = 99;
        abcBytes[1242] = 116;
        abcBytes[1243] = 22;
        abcBytes[1244] = 68;
        abcBytes[1245] = 105;
        abcBytes[1246] = 115;
        abcBytes[1247] = 112;
        abcBytes[1248] = 108;
        abcBytes[1249] = 97;
        abcBytes[1250] = 121;
        abcBytes[1251] = 79;
        abcBytes[1252] = 98;
        abcBytes[1253] = 106;
        abcBytes[1254] = 101;
        abcBytes[1255] = 99;
        abcBytes[1256] = 116;
        abcBytes[1257] = 67;
        abcBytes[1258] = 111;
        abcBytes[1259] = 110;
        abcBytes[1260] = 116;
        abcBytes[1261] = 97;
        abcBytes[1262] = 105;
        abcBytes[1263] = 110;
        abcBytes[1264] = 101;
        abcBytes[1265] = 114;
        abcBytes[1266] = 6;
        abcBytes[1267] = 83;
        abcBytes[1268] = 112;
        abcBytes[1269] = 114;
        abcBytes[1270] = 105;
        abcBytes[1271] = 116;
        abcBytes[1272] = 101;
        abcBytes[1273] = 39;
        abcBytes[1274] = 22;
        abcBytes[1275] = 1;
        abcBytes[1276] = 22;
        abcBytes[1277] = 4;
        abcBytes[1278] = 22;
        abcBytes[1279] = 6;
        abcBytes[1280] = 24;
        abcBytes[1281] = 8;
        abcBytes[1282] = 22;
        abcBytes[1283] = 9;
        abcBytes[1284] = 23;
        abcBytes[1285] = 4;
        abcBytes[1286] = 5;
        abcBytes[1288] = 5;
        abcBytes[1290] = 8;
        abcBytes[1291] = 30;
        abcBytes[1292] = 22;
        abcBytes[1293] = 31;
        abcBytes[1294] = 22;
        abcBytes[1295] = 32;
        abcBytes[1296] = 22;
        abcBytes[1297] = 33;
        abcBytes[1298] = 22;
        abcBytes[1299] = 34;
        abcBytes[1300] = 22;
        abcBytes[1301] = 35;
        abcBytes[1302] = 22;
        abcBytes[1303] = 36;
        abcBytes[1304] = 22;
        abcBytes[1305] = 37;
        abcBytes[1306] = 22;
        abcBytes[1307] = 38;
        abcBytes[1308] = 22;
        abcBytes[1309] = 39;
        abcBytes[1310] = 22;
        abcBytes[1311] = 40;
        abcBytes[1312] = 22;
        abcBytes[1313] = 41;
        abcBytes[1314] = 22;
        abcBytes[1315] = 42;
        abcBytes[1316] = 22;
        abcBytes[1317] = 43;
        abcBytes[1318] = 22;
        abcBytes[1319] = 44;
        abcBytes[1320] = 22;
        abcBytes[1321] = 45;
        abcBytes[1322] = 22;
        abcBytes[1323] = 46;
        abcBytes[1324] = 22;
        abcBytes[1325] = 47;
        abcBytes[1326] = 22;
        abcBytes[1327] = 48;
        abcBytes[1328] = 22;
        abcBytes[1329] = 49;
        abcBytes[1330] = 22;
        abcBytes[1331] = 50;
        abcBytes[1332] = 22;
        abcBytes[1333] = 51;
        abcBytes[1334] = 22;
        abcBytes[1335] = 52;
        abcBytes[1336] = 26;
        abcBytes[1337] = 8;
        abcBytes[1338] = 26;
        abcBytes[1339] = 53;
        abcBytes[1340] = 26;
        abcBytes[1341] = 54;
        abcBytes[1342] = 26;
        abcBytes[1343] = 55;
        abcBytes[1344] = 26;
        abcBytes[1345] = 56;
        abcBytes[1346] = 26;
        abcBytes[1347] = 57;
        abcBytes[1348] = 26;
        abcBytes[1349] = 58;
        abcBytes[1350] = 2;
        abcBytes[1351] = 38;
        abcBytes[1352] = 7;
        abcBytes[1353] = 5;
        abcBytes[1354] = 1;
        abcBytes[1355] = 8;
        abcBytes[1356] = 2;
        abcBytes[1357] = 6;
        abcBytes[1358] = 9;
        abcBytes[1359] = 10;
        abcBytes[1360] = 11;
        abcBytes[1361] = 12;
        abcBytes[1362] = 3;
        abcBytes[1363] = 13;
        abcBytes[1364] = 14;
        abcBytes[1365] = 15;
        abcBytes[1366] = 16;
        abcBytes[1367] = 17;
        abcBytes[1368] = 18;
        abcBytes[1369] = 19;
        abcBytes[1370] = 20;
        abcBytes[1371] = 21;
        abcBytes[1372] = 22;
        abcBytes[1373] = 23;
        abcBytes[1374] = 24;
        abcBytes[1375] = 25;
        abcBytes[1376] = 26;
        abcBytes[1377] = 27;
        abcBytes[1378] = 28;
        abcBytes[1379] = 29;
        abcBytes[1380] = 30;
        abcBytes[1381] = 31;
        abcBytes[1382] = 4;
        abcBytes[1383] = 32;
        abcBytes[1384] = 33;
        abcBytes[1385] = 34;
        abcBytes[1386] = 35;
        abcBytes[1387] = 36;
        abcBytes[1388] = 37;
        abcBytes[1389] = 38;
        abcBytes[1390] = 46;
        abcBytes[1391] = 7;
        abcBytes[1392] = 1;
        abcBytes[1393] = 2;
        abcBytes[1394] = 7;
        abcBytes[1395] = 1;
        abcBytes[1396] = 3;
        abcBytes[1397] = 7;
        abcBytes[1398] = 2;
        abcBytes[1399] = 5;
        abcBytes[1400] = 7;
        abcBytes[1401] = 3;
        abcBytes[1402] = 7;
        abcBytes[1403] = 7;
        abcBytes[1404] = 5;
        abcBytes[1405] = 10;
        abcBytes[1406] = 7;
        abcBytes[1407] = 5;
        abcBytes[1408] = 11;
        abcBytes[1409] = 7;
        abcBytes[1410] = 5;
        abcBytes[1411] = 12;
        abcBytes[1412] = 7;
        abcBytes[1413] = 5;
        abcBytes[1414] = 13;
        abcBytes[1415] = 7;
        abcBytes[1416] = 5;
        abcBytes[1417] = 14;
        abcBytes[1418] = 7;
        abcBytes[1419] = 5;
        abcBytes[1420] = 15;
        abcBytes[1421] = 7;
        abcBytes[1422] = 5;
        abcBytes[1423] = 16;
        abcBytes[1424] = 7;
        abcBytes[1425] = 5;
        abcBytes[1426] = 17;
        abcBytes[1427] = 7;
        abcBytes[1428] = 5;
        abcBytes[1429] = 18;
        abcBytes[1430] = 7;
        abcBytes[1431] = 5;
        abcBytes[1432] = 19;
        abcBytes[1433] = 7;
        abcBytes[1434] = 5;
        abcBytes[1435] = 20;
        abcBytes[1436] = 7;
        abcBytes[1437] = 5;
        abcBytes[1438] = 21;
        abcBytes[1439] = 7;
        abcBytes[1440] = 6;
        abcBytes[1441] = 22;
        abcBytes[1442] = 7;
        abcBytes[1443] = 5;
        abcBytes[1444] = 23;
        abcBytes[1445] = 7;
        abcBytes[1446] = 5;
        abcBytes[1447] = 24;
        abcBytes[1448] = 7;
        abcBytes[1449] = 5;
        abcBytes[1450] = 25;
        abcBytes[1451] = 7;
        abcBytes[1452] = 5;
        abcBytes[1453] = 26;
        abcBytes[1454] = 7;
        abcBytes[1455] = 5;
        abcBytes[1456] = 27;
        abcBytes[1457] = 7;
        abcBytes[1458] = 5;
        abcBytes[1459] = 28;
        abcBytes[1460] = 7;
        abcBytes[1461] = 5;
        abcBytes[1462] = 29;
        abcBytes[1463] = 27;
        abcBytes[1464] = 1;
        abcBytes[1465] = 7;
        abcBytes[1466] = 18;
        abcBytes[1467] = 59;
        abcBytes[1468] = 7;
        abcBytes[1469] = 5;
        abcBytes[1470] = 60;
        abcBytes[1471] = 7;
        abcBytes[1472] = 5;
        abcBytes[1473] = 61;
        abcBytes[1474] = 7;
        abcBytes[1475] = 18;
        abcBytes[1476] = 62;
        abcBytes[1477] = 7;
        abcBytes[1478] = 5;
        abcBytes[1479] = 63;
        abcBytes[1480] = 7;
        abcBytes[1481] = 5;
        abcBytes[1482] = 64;
        abcBytes[1483] = 7;
        abcBytes[1484] = 5;
        abcBytes[1485] = 65;
        abcBytes[1486] = 7;
        abcBytes[1487] = 5;
        abcBytes[1488] = 66;
        abcBytes[1489] = 7;
        abcBytes[1490] = 5;
        abcBytes[1491] = 67;
        abcBytes[1492] = 7;
        abcBytes[1493] = 5;
        abcBytes[1494] = 68;
        abcBytes[1495] = 7;
        abcBytes[1496] = 5;
        abcBytes[1497] = 69;
        abcBytes[1498] = 7;
        abcBytes[1499] = 5;
        abcBytes[1500] = 70;
        abcBytes[1501] = 7;
        abcBytes[1502] = 5;
        abcBytes[1503] = 71;
        abcBytes[1504] = 7;
        abcBytes[1505] = 5;
        abcBytes[1506] = 72;
        abcBytes[1507] = 7;
        abcBytes[1508] = 5;
        abcBytes[1509] = 73;
        abcBytes[1510] = 7;
        abcBytes[1511] = 1;
        abcBytes[1512] = 74;
        abcBytes[1513] = 7;
        abcBytes[1514] = 3;
        abcBytes[1515] = 75;
        abcBytes[1516] = 7;
        abcBytes[1517] = 3;
        abcBytes[1518] = 76;
        abcBytes[1519] = 7;
        abcBytes[1520] = 3;
        abcBytes[1521] = 77;
        abcBytes[1522] = 7;
        abcBytes[1523] = 3;
        abcBytes[1524] = 78;
        abcBytes[1525] = 6;
        abcBytes[1530] = 1;
        abcBytes[1532] = 1;
        abcBytes[1535] = 1;
        abcBytes[1537] = 2;
        abcBytes[1553] = 1;
        abcBytes[1554] = 3;
        abcBytes[1555] = 4;
        abcBytes[1556] = 8;
        abcBytes[1557] = 4;
        abcBytes[1559] = 4;
        abcBytes[1560] = 9;
        abcBytes[1561] = 5;
        abcBytes[1564] = 6;
        abcBytes[1566] = 7;
        abcBytes[1569] = 8;
        abcBytes[1571] = 9;
        abcBytes[1574] = 10;
        abcBytes[1576] = 11;
        abcBytes[1579] = 8;
        abcBytes[1581] = 12;
        abcBytes[1584] = 13;
        abcBytes[1586] = 14;
        abcBytes[1589] = 10;
        abcBytes[1591] = 15;
        abcBytes[1592] = 1;
        abcBytes[1594] = 1;
        abcBytes[1595] = 16;
        abcBytes[1596] = 1;
        abcBytes[1598] = 2;
        abcBytes[1599] = 17;
        abcBytes[1600] = 1;
        abcBytes[1602] = 3;
        abcBytes[1605] = 1;
        abcBytes[1606] = 5;
        abcBytes[1607] = 1;
        abcBytes[1608] = 3;
        abcBytes[1609] = 4;
        abcBytes[1610] = 1;
        abcBytes[1612] = 6;
        abcBytes[1614] = 1;
        abcBytes[1615] = 1;
        abcBytes[1616] = 9;
        abcBytes[1617] = 10;
        abcBytes[1618] = 3;
        abcBytes[1619] = -48;
        abcBytes[1620] = 48;
        abcBytes[1621] = 71;
        abcBytes[1624] = 1;
        abcBytes[1625] = 3;
        abcBytes[1626] = 4;
        abcBytes[1627] = 10;
        abcBytes[1628] = 11;
        abcBytes[1629] = 65;
        abcBytes[1630] = -48;
        abcBytes[1631] = 48;
        abcBytes[1632] = -48;
        abcBytes[1633] = 96;
        abcBytes[1634] = 18;
        abcBytes[1635] = -48;
        abcBytes[1636] = 102;
        abcBytes[1637] = 5;
        abcBytes[1638] = -85;
        abcBytes[1639] = -106;
        abcBytes[1640] = 104;
        abcBytes[1641] = 7;
        abcBytes[1642] = -48;
        abcBytes[1643] = 102;
        abcBytes[1644] = 11;
        abcBytes[1645] = -106;
        abcBytes[1646] = 42;
        abcBytes[1647] = 18;
        abcBytes[1648] = 6;
        abcBytes[1651] = 41;
        abcBytes[1652] = 96;
        abcBytes[1653] = 19;
        abcBytes[1654] = 96;
        abcBytes[1655] = 20;
        abcBytes[1656] = -83;
        abcBytes[1657] = 18;
        abcBytes[1658] = 4;
        abcBytes[1661] = -48;
        abcBytes[1662] = 38;
        abcBytes[1663] = 104;
        abcBytes[1664] = 7;
        abcBytes[1665] = -48;
        abcBytes[1666] = 96;
        abcBytes[1667] = 18;
        abcBytes[1668] = 104;
        abcBytes[1669] = 5;
        abcBytes[1670] = -48;
        abcBytes[1671] = 102;
        abcBytes[1672] = 9;
        abcBytes[1673] = 36;
        abcBytes[1674] = 1;
        abcBytes[1675] = 12;
        abcBytes[1676] = 15;
        abcBytes[1679] = -48;
        abcBytes[1680] = 42;
        abcBytes[1681] = -42;
        abcBytes[1682] = 102;
        abcBytes[1683] = 9;
        abcBytes[1684] = -64;
        abcBytes[1685] = -41;
        abcBytes[1686] = -46;
        abcBytes[1687] = -45;
        abcBytes[1688] = 97;
        abcBytes[1689] = 9;
        abcBytes[1690] = 8;
        abcBytes[1691] = 3;
        abcBytes[1692] = 8;
        abcBytes[1693] = 2;
        abcBytes[1694] = 71;
        abcBytes[1697] = 2;
        abcBytes[1698] = 4;
        abcBytes[1699] = 6;
        abcBytes[1700] = 10;
        abcBytes[1701] = 11;
        abcBytes[1702] = -2;
        abcBytes[1703] = 3;
        abcBytes[1704] = -48;
        abcBytes[1705] = 48;
        abcBytes[1706] = 36;
        abcBytes[1708] = -41;
        abcBytes[1709] = 33;
        abcBytes[1710] = -126;
        abcBytes[1711] = 99;
        abcBytes[1712] = 4;
        abcBytes[1713] = 36;
        abcBytes[1715] = 99;
        abcBytes[1716] = 5;
        abcBytes[1717] = 36;
        abcBytes[1719] = -42;
        abcBytes[1720] = -47;
        abcBytes[1721] = 102;
        abcBytes[1722] = 21;
        abcBytes[1723] = 36;
        abcBytes[1724] = 32;
        abcBytes[1725] = 20;
        abcBytes[1726] = 33;
        abcBytes[1729] = -48;
        abcBytes[1730] = 102;
        abcBytes[1731] = 7;
        abcBytes[1732] = 18;
        abcBytes[1733] = 13;
        abcBytes[1736] = -48;
        abcBytes[1737] = 38;
        abcBytes[1738] = 104;
        abcBytes[1739] = 11;
        abcBytes[1740] = 93;
        abcBytes[1741] = 22;
        abcBytes[1742] = 79;
        abcBytes[1743] = 22;
        abcBytes[1745] = 16;
        abcBytes[1746] = 9;
        abcBytes[1749] = -48;
        abcBytes[1750] = 39;
        abcBytes[1751] = 104;
        abcBytes[1752] = 11;
        abcBytes[1753] = 93;
        abcBytes[1754] = 23;
        abcBytes[1755] = 79;
        abcBytes[1756] = 23;
        abcBytes[1758] = 16;
        abcBytes[1759] = 28;
        abcBytes[1762] = -47;
        abcBytes[1763] = 102;
        abcBytes[1764] = 21;
        abcBytes[1765] = 36;
        abcBytes[1766] = 38;
        abcBytes[1767] = 20;
        abcBytes[1768] = 7;
        abcBytes[1771] = 36;
        abcBytes[1772] = 1;
        abcBytes[1773] = -42;
        abcBytes[1774] = 16;
        abcBytes[1775] = 12;
        abcBytes[1778] = -47;
        abcBytes[1779] = 102;
        abcBytes[1780] = 21;
        abcBytes[1781] = 36;
        abcBytes[1782] = 40;
        abcBytes[1783] = 20;
        abcBytes[1784] = 3;
        abcBytes[1787] = 36;
        abcBytes[1788] = -1;
        abcBytes[1789] = -42;
        abcBytes[1790] = -46;
        abcBytes[1791] = 36;
        abcBytes[1793] = 19;
        abcBytes[1794] = 120;
        abcBytes[1797] = -48;
        abcBytes[1798] = 102;
        abcBytes[1799] = 14;
        abcBytes[1800] = -126;
        abcBytes[1801] = 42;
        abcBytes[1802] = 99;
        abcBytes[1803] = 4;
        abcBytes[1804] = 36;
        abcBytes[1805] = -1;
        abcBytes[1806] = 20;
        abcBytes[1807] = 57;
        abcBytes[1810] = -48;
        abcBytes[1811] = 102;
        abcBytes[1812] = 12;
        abcBytes[1813] = 102;
        abcBytes[1814] = 24;
        abcBytes[1815] = -109;
        abcBytes[1816] = -126;
        abcBytes[1817] = 99;
        abcBytes[1818] = 4;
        abcBytes[1819] = 36;
        abcBytes[1821] = 99;
        abcBytes[1822] = 5;
        abcBytes[1823] = 16;
        abcBytes[1824] = 29;
        abcBytes[1827] = 9;
        abcBytes[1828] = -48;
        abcBytes[1829] = 102;
        abcBytes[1830] = 12;
        abcBytes[1831] = 98;
        abcBytes[1832] = 5;
        abcBytes[1833] = 102;
        abcBytes[1834] = 25;
        abcBytes[1835] = 96;
        abcBytes[1836] = 26;
        abcBytes[1837] = 102;
        abcBytes[1838] = 27;
        abcBytes[1839] = 102;
        abcBytes[1840] = 28;
        abcBytes[1841] = 20;
        abcBytes[1842] = 9;
        abcBytes[1845] = 98;
        abcBytes[1846] = 5;
        abcBytes[1847] = -126;
        abcBytes[1848] = 99;
        abcBytes[1849] = 4;
        abcBytes[1850] = 16;
        abcBytes[1851] = 13;
        abcBytes[1854] = -62;
        abcBytes[1855] = 5;
        abcBytes[1856] = 98;
        abcBytes[1857] = 5;
        abcBytes[1858] = -48;
        abcBytes[1859] = 102;
        abcBytes[1860] = 12;
        abcBytes[1861] = 102;
        abcBytes[1862] = 24;
        abcBytes[1863] = 21;
        abcBytes[1864] = -40;
        abcBytes[1865] = -1;
        abcBytes[1866] = -1;
        abcBytes[1867] = 98;
        abcBytes[1868] = 4;
        abcBytes[1869] = -46;
        abcBytes[1870] = -96;
        abcBytes[1871] = -126;
        abcBytes[1872] = 42;
        abcBytes[1873] = 99;
        abcBytes[1874] = 4;
        abcBytes[1875] = 36;
        abcBytes[1877] = -80;
        abcBytes[1878] = 42;
        abcBytes[1879] = 18;
        abcBytes[1880] = 9;
        abcBytes[1883] = 41;
        abcBytes[1884] = 98;
        abcBytes[1885] = 4;
        abcBytes[1886] = -48;
        abcBytes[1887] = 102;
        abcBytes[1888] = 12;
        abcBytes[1889] = 102;
        abcBytes[1890] = 24;
        abcBytes[1891] = -83;
        abcBytes[1892] = 18;
        abcBytes[1893] = 21;
        abcBytes[1896] = 96;
        abcBytes[1897] = 26;
        abcBytes[1898] = 93;
        abcBytes[1899] = 29;
        abcBytes[1900] = -48;
        abcBytes[1901] = 102;
        abcBytes[1902] = 12;
        abcBytes[1903] = 98;
        abcBytes[1904] = 4;
        abcBytes[1905] = 102;
        abcBytes[1906] = 25;
        abcBytes[1907] = 74;
        abcBytes[1908] = 29;
        abcBytes[1909] = 1;
        abcBytes[1910] = 97;
        abcBytes[1911] = 27;
        abcBytes[1912] = -48;
        abcBytes[1913] = 98;
        abcBytes[1914] = 4;
        abcBytes[1915] = 104;
        abcBytes[1916] = 14;
        abcBytes[1917] = -47;
        abcBytes[1918] = 102;
        abcBytes[1919] = 21;
        abcBytes[1920] = 36;
        abcBytes[1921] = 39;
        abcBytes[1922] = -85;
        abcBytes[1923] = 42;
        abcBytes[1924] = 17;
        abcBytes[1925] = 7;
        abcBytes[1928] = 41;
        abcBytes[1929] = -47;
        abcBytes[1930] = 102;
        abcBytes[1931] = 21;
        abcBytes[1932] = 36;
        abcBytes[1933] = 37;
        abcBytes[1934] = -85;
        abcBytes[1935] = 18;
        abcBytes[1936] = 18;
        abcBytes[1937] = 1;
        abcBytes[1939] = -48;
        abcBytes[1940] = 102;
        abcBytes[1941] = 7;
        abcBytes[1942] = 18;
        abcBytes[1943] = 98;
        abcBytes[1946] = 96;
        abcBytes[1947] = 18;
        abcBytes[1948] = 115;
        abcBytes[1949] = -41;
        abcBytes[1950] = -47;
        abcBytes[1951] = 102;
        abcBytes[1952] = 21;
        abcBytes[1953] = 36;
        abcBytes[1954] = 37;
        abcBytes[1955] = 20;
        abcBytes[1956] = 44;
        abcBytes[1959] = -48;
        abcBytes[1960] = 102;
        abcBytes[1961] = 9;
        abcBytes[1962] = 36;
        abcBytes[1964] = 14;
        abcBytes[1965] = 17;
        abcBytes[1968] = 96;
        abcBytes[1969] = 18;
        abcBytes[1970] = 96;
        abcBytes[1971] = 30;
        abcBytes[1972] = 96;
        abcBytes[1973] = 31;
        abcBytes[1974] = 102;
        abcBytes[1975] = 32;
        abcBytes[1976] = 47;
        abcBytes[1977] = 1;
        abcBytes[1978] = -94;
        abcBytes[1979] = 70;
        abcBytes[1980] = 33;
        abcBytes[1981] = 1;
        abcBytes[1982] = -95;
        abcBytes[1983] = 115;
        abcBytes[1984] = -41;
        abcBytes[1985] = -48;
        abcBytes[1986] = 96;
        abcBytes[1987] = 30;
        abcBytes[1988] = 96;
        abcBytes[1989] = 31;
        abcBytes[1990] = 102;
        abcBytes[1991] = 32;
        abcBytes[1992] = 47;
        abcBytes[1993] = 2;
        abcBytes[1994] = -94;
        abcBytes[1995] = 70;
        abcBytes[1996] = 33;
        abcBytes[1997] = 1;
        abcBytes[1998] = 36;
        abcBytes[1999] = -1;
        abcBytes[2000] = -94;
        abcBytes[2001] = 104;
        abcBytes[2002] = 9;
        abcBytes[2003] = -45;
        abcBytes[2004] = 96;
        abcBytes[2005] = 30;
        abcBytes[2006] = 96;
        abcBytes[2007] = 31;
        abcBytes[2008] = 102;
        abcBytes[2009] = 32;
        abcBytes[2010] = 47;
        abcBytes[2011] = 3;
        abcBytes[2012] = -94;
        abcBytes[2013] = 70;
        abcBytes[2014] = 33;
        abcBytes[2015] = 1;
        abcBytes[2016] = -47;
        abcBytes[2017] = 102;
        abcBytes[2018] = 21;
        abcBytes[2019] = 36;
        abcBytes[2020] = 39;
        abcBytes[2021] = -85;
        abcBytes[2022] = 18;
        abcBytes[2023] = 7;
        abcBytes[2026] = 36;
        abcBytes[2027] = 1;
        abcBytes[2028] = -126;
        abcBytes[2029] = 16;
        abcBytes[2030] = 3;
        abcBytes[2033] = 36;
        abcBytes[2034] = -1;
        abcBytes[2035] = -126;
        abcBytes[2036] = -94;
        abcBytes[2037] = -96;
        abcBytes[2038] = 115;
        abcBytes[2039] = -41;
        abcBytes[2040] = 16;
        abcBytes[2041] = 25;
        abcBytes[2044] = 96;
        abcBytes[2045] = 18;
        abcBytes[2046] = -47;
        abcBytes[2047] = 102;
        abcBytes[2048] = 21;
        abcBytes[2049] = 36;
        abcBytes[2050] = 39;
        abcBytes[2051] = -85;
        abcBytes[2052] = 18;
        abcBytes[2053] = 7;
        abcBytes[2056] = 36;
        abcBytes[2057] = 1;
        abcBytes[2058] = -126;
        abcBytes[2059] = 16;
        abcBytes[2060] = 3;
        abcBytes[2063] = 36;
        abcBytes[2064] = -1;
        abcBytes[2065] = -126;
        abcBytes[2066] = -96;
        abcBytes[2067] = 115;
        abcBytes[2068] = -41;
        abcBytes[2069] = 16;
        abcBytes[2070] = 7;
        abcBytes[2073] = 9;
        abcBytes[2074] = -45;
        abcBytes[2075] = 96;
        abcBytes[2076] = 20;
        abcBytes[2077] = -95;
        abcBytes[2078] = 115;
        abcBytes[2079] = -41;
        abcBytes[2080] = -45;
        abcBytes[2081] = 96;
        abcBytes[2082] = 20;
        abcBytes[2083] = 23;
        abcBytes[2084] = -14;
        abcBytes[2085] = -1;
        abcBytes[2086] = -1;
        abcBytes[2087] = 16;
        abcBytes[2088] = 7;
        abcBytes[2091] = 9;
        abcBytes[2092] = -45;
        abcBytes[2093] = 96;
        abcBytes[2094] = 20;
        abcBytes[2095] = -96;
        abcBytes[2096] = 115;
        abcBytes[2097] = -41;
        abcBytes[2098] = -45;
        abcBytes[2099] = 36;
        abcBytes[2100] = 1;
        abcBytes[2101] = 21;
        abcBytes[2102] = -14;
        abcBytes[2103] = -1;
        abcBytes[2104] = -1;
        abcBytes[2105] = -45;
        abcBytes[2106] = 96;
        abcBytes[2107] = 19;
        abcBytes[2108] = 13;
        abcBytes[2109] = 47;
        abcBytes[2112] = -48;
        abcBytes[2113] = 102;
        abcBytes[2114] = 7;
        abcBytes[2115] = 18;
        abcBytes[2116] = 10;
        abcBytes[2119] = 93;
        abcBytes[2120] = 34;
        abcBytes[2121] = -45;
        abcBytes[2122] = 79;
        abcBytes[2123] = 34;
        abcBytes[2124] = 1;
        abcBytes[2125] = 16;
        abcBytes[2126] = 6;
        abcBytes[2129] = 93;
        abcBytes[2130] = 35;
        abcBytes[2131] = -45;
        abcBytes[2132] = 79;
        abcBytes[2133] = 35;
        abcBytes[2134] = 1;
        abcBytes[2135] = -48;
        abcBytes[2136] = -48;
        abcBytes[2137] = 102;
        abcBytes[2138] = 7;
        abcBytes[2139] = 18;
        abcBytes[2140] = 7;
        abcBytes[2143] = 36;
        abcBytes[2145] = 117;
        abcBytes[2146] = 16;
        abcBytes[2147] = 3;
        abcBytes[2150] = 96;
        abcBytes[2151] = 18;
        abcBytes[2152] = 117;
        abcBytes[2153] = 104;
        abcBytes[2154] = 5;
        abcBytes[2155] = 16;
        abcBytes[2156] = 54;
        abcBytes[2159] = -47;
        abcBytes[2160] = 102;
        abcBytes[2161] = 21;
        abcBytes[2162] = 36;
        abcBytes[2163] = 37;
        abcBytes[2164] = 20;
        abcBytes[2165] = 45;
        abcBytes[2168] = -48;
        abcBytes[2169] = 102;
        abcBytes[2170] = 7;
        abcBytes[2171] = 18;
        abcBytes[2172] = 11;
        abcBytes[2175] = 93;
        abcBytes[2176] = 34;
        abcBytes[2177] = 96;
        abcBytes[2178] = 19;
        abcBytes[2179] = 79;
        abcBytes[2180] = 34;
        abcBytes[2181] = 1;
        abcBytes[2182] = 16;
        abcBytes[2183] = 7;
        abcBytes[2186] = 93;
        abcBytes[2187] = 35;
        abcBytes[2188] = 96;
        abcBytes[2189] = 19;
        abcBytes[2190] = 79;
        abcBytes[2191] = 35;
        abcBytes[2192] = 1;
        abcBytes[2193] = -48;
        abcBytes[2194] = -48;
        abcBytes[2195] = 102;
        abcBytes[2196] = 7;
        abcBytes[2197] = 18;
        abcBytes[2198] = 7;
        abcBytes[2201] = 36;
        abcBytes[2203] = 117;
        abcBytes[2204] = 16;
        abcBytes[2205] = 3;
        abcBytes[2208] = 96;
        abcBytes[2209] = 18;
        abcBytes[2210] = 117;
        abcBytes[2211] = 104;
        abcBytes[2212] = 5;
        abcBytes[2213] = 71;
        abcBytes[2216] = 3;
        abcBytes[2217] = 31;
        abcBytes[2218] = 1;
        abcBytes[2219] = 10;
        abcBytes[2220] = 11;
        abcBytes[2221] = 116;
        abcBytes[2222] = -48;
        abcBytes[2223] = 48;
        abcBytes[2224] = -48;
        abcBytes[2225] = 36;
        abcBytes[2227] = 104;
        abcBytes[2228] = 5;
        abcBytes[2229] = -48;
        abcBytes[2230] = 38;
        abcBytes[2231] = 104;
        abcBytes[2232] = 7;
        abcBytes[2233] = -48;
        abcBytes[2234] = 36;
        abcBytes[2235] = 1;
        abcBytes[2236] = 104;
        abcBytes[2237] = 9;
        abcBytes[2238] = -48;
        abcBytes[2239] = 39;
        abcBytes[2240] = 104;
        abcBytes[2241] = 11;
        abcBytes[2242] = -48;
        abcBytes[2243] = 93;
        abcBytes[2244] = 13;
        abcBytes[2245] = 36;
        abcBytes[2247] = 47;
        abcBytes[2248] = 4;
        abcBytes[2249] = 47;
        abcBytes[2250] = 5;
        abcBytes[2251] = 47;
        abcBytes[2252] = 6;
        abcBytes[2253] = 47;
        abcBytes[2254] = 7;
        abcBytes[2255] = 47;
        abcBytes[2256] = 2;
        abcBytes[2257] = 47;
        abcBytes[2258] = 8;
        abcBytes[2259] = 47;
        abcBytes[2260] = 9;
        abcBytes[2261] = 47;
        abcBytes[2262] = 10;
        abcBytes[2263] = 47;
        abcBytes[2264] = 11;
        abcBytes[2265] = 47;
        abcBytes[2266] = 12;
        abcBytes[2267] = 47;
        abcBytes[2268] = 13;
        abcBytes[2269] = 47;
        abcBytes[2270] = 14;
        abcBytes[2271] = 47;
        abcBytes[2272] = 15;
        abcBytes[2273] = 47;
        abcBytes[2274] = 16;
        abcBytes[2275] = 47;
        abcBytes[2276] = 17;
        abcBytes[2277] = 47;
        abcBytes[2278] = 18;
        abcBytes[2279] = 47;
        abcBytes[2280] = 19;
        abcBytes[2281] = 47;
        abcBytes[2282] = 20;
        abcBytes[2283] = 47;
        abcBytes[2284] = 21;
        abcBytes[2285] = 47;
        abcBytes[2286] = 22;
        abcBytes[2287] = 47;
        abcBytes[2288] = 23;
        abcBytes[2289] = 47;
        abcBytes[2290] = 24;
        abcBytes[2291] = 47;
        abcBytes[2292] = 3;
        abcBytes[2293] = 47;
        abcBytes[2294] = 25;
        abcBytes[2295] = 47;
        abcBytes[2296] = 26;
        abcBytes[2297] = 47;
        abcBytes[2298] = 27;
        abcBytes[2299] = 47;
        abcBytes[2300] = 28;
        abcBytes[2301] = 36;
        abcBytes[2302] = 1;
        abcBytes[2303] = 74;
        abcBytes[2304] = 13;
        abcBytes[2305] = 29;
        abcBytes[2306] = 104;
        abcBytes[2307] = 12;
        abcBytes[2308] = -48;
        abcBytes[2309] = 36;
        abcBytes[2310] = -1;
        abcBytes[2311] = 104;
        abcBytes[2312] = 14;
        abcBytes[2313] = 96;
        abcBytes[2314] = 31;
        abcBytes[2315] = 96;
        abcBytes[2316] = 1;
        abcBytes[2317] = 102;
        abcBytes[2318] = 36;
        abcBytes[2319] = -48;
        abcBytes[2320] = 102;
        abcBytes[2321] = 15;
        abcBytes[2322] = 79;
        abcBytes[2323] = 37;
        abcBytes[2324] = 2;
        abcBytes[2325] = 96;
        abcBytes[2326] = 31;
        abcBytes[2327] = 96;
        abcBytes[2328] = 2;
        abcBytes[2329] = 102;
        abcBytes[2330] = 38;
        abcBytes[2331] = -48;
        abcBytes[2332] = 102;
        abcBytes[2333] = 16;
        abcBytes[2334] = 79;
        abcBytes[2335] = 37;
        abcBytes[2336] = 2;
        abcBytes[2337] = 71;
        abcBytes[2340] = 4;
        abcBytes[2341] = 3;
        abcBytes[2342] = 1;
        abcBytes[2343] = 10;
        abcBytes[2344] = 11;
        abcBytes[2345] = 16;
        abcBytes[2346] = -48;
        abcBytes[2347] = 48;
        abcBytes[2348] = -48;
        abcBytes[2349] = 73;
        abcBytes[2351] = 93;
        abcBytes[2352] = 39;
        abcBytes[2353] = 36;
        abcBytes[2355] = -48;
        abcBytes[2356] = 102;
        abcBytes[2357] = 17;
        abcBytes[2358] = 79;
        abcBytes[2359] = 39;
        abcBytes[2360] = 2;
        abcBytes[2361] = 71;
        abcBytes[2364] = 5;
        abcBytes[2365] = 2;
        abcBytes[2366] = 1;
        abcBytes[2367] = 1;
        abcBytes[2368] = 9;
        abcBytes[2369] = 39;
        abcBytes[2370] = -48;
        abcBytes[2371] = 48;
        abcBytes[2372] = 101;
        abcBytes[2374] = 96;
        abcBytes[2375] = 40;
        abcBytes[2376] = 48;
        abcBytes[2377] = 96;
        abcBytes[2378] = 41;
        abcBytes[2379] = 48;
        abcBytes[2380] = 96;
        abcBytes[2381] = 42;
        abcBytes[2382] = 48;
        abcBytes[2383] = 96;
        abcBytes[2384] = 43;
        abcBytes[2385] = 48;
        abcBytes[2386] = 96;
        abcBytes[2387] = 44;
        abcBytes[2388] = 48;
        abcBytes[2389] = 96;
        abcBytes[2390] = 45;
        abcBytes[2391] = 48;
        abcBytes[2392] = 96;
        abcBytes[2393] = 4;
        abcBytes[2394] = 48;
        abcBytes[2395] = 96;
        abcBytes[2396] = 4;
        abcBytes[2397] = 88;
        abcBytes[2399] = 29;
        abcBytes[2400] = 29;
        abcBytes[2401] = 29;
        abcBytes[2402] = 29;
        abcBytes[2403] = 29;
        abcBytes[2404] = 29;
        abcBytes[2405] = 29;
        abcBytes[2406] = 104;
        abcBytes[2407] = 3;
        abcBytes[2408] = 71;
    }

    /**
     * Blocks instantiation, because the class is used only through its static methods.
     */
    private FlvMovieBuilder() {
        // Intentionally empty
    }

    /**
     * Builds the whole movie in memory and touches the output file only in the final encodeToFile
     * call. videoWidth and videoHeight are the pixel size of the encoded frames, and scaleHint
     * enlarges or shrinks the stage. frames must hold one byte[] per video frame, in display
     * order. textColor must be a string java.awt.Color.decode accepts whenever it is used. Every
     * throwable, checked or not, leaves through sneakyThrow, so callers see the original exception
     * type.
     */
    public static void writeMovie(int videoWidth, int videoHeight, float frameRate, float scaleHint, File output,
            String title, String subtitle, String body, File audioFile, ArrayList frames, String textColor,
            String dateStamp, boolean compress) {
        // One try block wraps the whole build. Checked exceptions from reading audio, loading
        // fonts and encoding can then be rethrown without a throws clause.
        try {
            // Stays null for a silent movie. Every later audio step tests it, so the stream header
            // and sound blocks are added only when it is set.
            SoundFactory audioSource = null;
            // Audio is used only for an existing regular file with at least one byte. Otherwise
            // the movie is silent, and the file is never read.
            if ((audioFile.isFile()) && (audioFile.length() > 0L)) {
                // Only the factory is created here. The file is read further down, after the scene
                // tag, which places the sound stream header after the descriptive tags in tag
                // order.
                audioSource = new SoundFactory();
            }
            int targetWidth;
            // Stage width in twips, twenty per pixel, scaled by scaleHint and rounded. Example:
            // 640 pixels with scaleHint 1.5 gives 640 * 20 * 1.5 = 19200. A result over 57600 is
            // clamped to 57600; for instance, 3000 pixels at 1.0 gives 60000, which becomes 57600.
            if ((targetWidth = Math.round(videoWidth * 20 * scaleHint)) > 57600) {
                targetWidth = 57600;
            }
            int targetHeight;
            // The height is clamped on its own against the same limit, so clamping one side does
            // not shrink the other.
            if ((targetHeight = Math.round(videoHeight * 20 * scaleHint)) > 57600) {
                targetHeight = 57600;
            }
            // The video's scale comes from the width alone, using float division. Unclamped, it is
            // about scaleHint, for example 19200 / 20 / 640 = 1.5. In the clamped example it is
            // 57600 / 20 / 3000 = 0.96. A clamped height does not feed into this value.
            float scale = targetWidth / 20.0F / videoWidth;
            MovieHeader mh = new MovieHeader();
            // The same frameRate is passed to streamHeader further down, so the stage and the
            // sound stream header are built from one rate.
            mh.setFrameRate(frameRate);
            mh.setFrameSize(new Bounds(0, 0, targetWidth, targetHeight));
            // Version 10 is written into the header. compress decides whether encodeToFile writes
            // a compressed body.
            mh.setVersion(10);
            mh.setCompressed(compress);
            // Tags are kept in the order they are added, so the sequence of add calls below is the
            // sequence of tags in the file.
            Movie movie = new Movie();
            movie.add(mh);
            // Added right after the header, with metadata marked as present to go with the
            // MovieMetaData tag added a few lines below.
            FileAttributesTag attributes = new FileAttributesTag();
            attributes.setUseNetwork(false);
            attributes.setActionScript3(false);
            attributes.setHasMetadata(true);
            movie.add(attributes);
            // This copy is used only for the metadata. drawLayout still receives the original
            // title, so the fallback text never appears in the title row.
            String metadataTitle = title;
            // The title falls back to a fixed text when it is empty or equals dateStamp. A title
            // of only spaces is not empty at this point, so it is kept and later trimmed to "" by
            // normalizeText.
            if (title.length() == 0 || metadataTitle.equals(dateStamp)) {
                metadataTitle = "FLVSWF";
            }
            // The parts are joined with blank lines and cleaned up on the next line. dateStamp is
            // only escaped, so its spacing and any leading colon pass through as they are.
            String subRDF = "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"><rdf:Description rdf:about=\"\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + normalizeText(metadataTitle) + "</dc:title><dc:description>" + normalizeText(subtitle) + "\r\n\r\n" + normalizeText(body) + "\r\n\r\n" + escapeXml(dateStamp) + "</dc:description></rdf:Description></rdf:RDF>";
            // Empty parts leave runs of blank lines, and these replacements tidy them. Example:
            // with subtitle and body both empty and dateStamp "x", the description starts as
            // "<dc:description>" + four CRLFs + "x". The first replacement leaves two CRLFs and
            // the second removes them, giving "<dc:description>x". An empty dateStamp still
            // leaves a trailing blank line.
            movie.add(new MovieMetaData(subRDF.replace("\r\n\r\n\r\n\r\n", "\r\n\r\n").replace("<dc:description>\r\n\r\n", "<dc:description>")));
            // The background is black whatever textColor is. parseColor turns the hex string into
            // the library's Color type.
            movie.add(new Background(parseColor("#000000")));
            // Declares one scene, named Scene 1, starting at frame 0, together with an empty
            // frame-label map. The raw maps take an Integer key built with Integer.valueOf.
            HashMap sceneMap = new HashMap();
            sceneMap.put(Integer.valueOf(0), "Scene 1");
            movie.add(new ScenesAndLabels(sceneMap, new HashMap()));
            // The audio is read here, not where the factory was created. A read failure goes to
            // the catch at the end and is rethrown unchanged.
            if (audioSource != null) {
                audioSource.read(audioFile);
                // The header is built for the movie's frame rate. It is added before the frame
                // loop, so it precedes the first sound block that streamSound returns there.
                SoundStreamHead2 header = (SoundStreamHead2) audioSource.streamHeader(frameRate);
                // A fixed latency value is written into the stream header before it is added to
                // the movie.
                header.setLatency(1633);
                movie.add(header);
            }
            // body, subtitle and title become the third, second and first text rows. addTextRow
            // decodes textColor as a color, so it must be a string java.awt.Color.decode accepts
            // whenever subtitle or body has non-blank text. The returned value is the first free
            // character identifier, and it becomes the video's identifier.
            int id = drawLayout(targetWidth, targetHeight, 1, movie, body, subtitle, title, "#ffffff", textColor, "#333333", "#666666");
            // Defined after the layout, so its identifier is the first one drawLayout left free.
            // The frame count is frames.size(), and the size is the unscaled pixel size. Every
            // VideoFrame2 below refers to this identifier. An empty list gives a video with zero
            // frames, and the loop then adds no frames, no script tags and no ShowFrame.
            movie.add(new DefineVideo(id, frames.size(), videoWidth, videoHeight, Deblocking.LEVEL4, true, VideoFormat.VP6));
            // Each pass emits one displayed frame in this order: a placement, the video data, an
            // optional sound block, the script tags on the first pass only, and then ShowFrame.
            for (int i = 0; i < frames.size(); i++) {
                Place2 place;
                if (i == 0) {
                    // Places the video at depth 1337, above the band at depth 4 and the text
                    // fields at depths 5 to 10, so it draws over them wherever they overlap.
                    place = Place2.show(id, 1337, 0, 0);
                    // The first placement carries no ratio, only the scale transform. Later moves
                    // pass a null transform, which leaves this transform on the object.
                    place.setRatio(null);
                    place.setTransform(new CoordTransform(scale, scale, 0.0F, 0.0F, 0, 0));
                    movie.add(place);
                } else {
                    // Later frames only update the object already at depth 1337. Ratio i selects
                    // the video frame with the same number as the VideoFrame2 added just after it.
                    // For example, the third pass uses ratio 2 and frame 2.
                    place = Place2.move(1337, 0, 0);
                    place.setRatio(Integer.valueOf(i));
                    place.setTransform(null);
                    movie.add(place);
                }
                // Frame numbers run from 0 to frames.size() - 1 under the single video identifier.
                // The cast throws ClassCastException if an element is not a byte[].
                movie.add(new VideoFrame2(id, i, (byte[]) frames.get(i)));
                if (audioSource != null) {
                    MovieTag audio;
                    // Once the audio runs out, streamSound returns null and the remaining frames
                    // carry no sound.
                    if ((audio = audioSource.streamSound()) != null) {
                        movie.add(audio);
                    }
                }
                if (i == 0) {
                    // Added once, in the first frame, after that frame's video and sound data, so
                    // the script and its class binding come before the first ShowFrame. abcBytes
                    // is passed as it is.
                    movie.add(new DoABC("FLV Maker Controls", true, abcBytes));
                    HashMap symbolMap = new HashMap();
                    // Key 0 refers to the main timeline in a SymbolClass map, so the class named
                    // as the value is attached to the main timeline.
                    symbolMap.put(0, "as3_controls_fla.MainTimeline");
                    movie.add(new SymbolClass(symbolMap));
                }
                // Closes the frame. Without it, this pass's placement, video data and sound would
                // be shown together with the next pass.
                movie.add(ShowFrame.getInstance());
            }
            // Encoding starts only after every frame has been added. A failure here also leaves
            // through sneakyThrow.
            movie.encodeToFile(output);
        } catch (Throwable thrown) {
            // The throw keyword is there for the compiler. sneakyThrow itself always throws, so
            // its return value is never used and the caller receives the original throwable.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * This draws the strip below the frame area and lays out up to three text rows on it. It
     * returns the next free character identifier.
     */
    private static int drawLayout(int width, int height, int firstId, Movie movie, String body, String subtitle, String title, String titleColor, String textColor, String stripColor, String barColor) {
        // width and height are the stage size in twips. The band starts layerMargin below height
        // and stacks, across the full width, a 40-high bar, a 1400-high strip and another 40-high
        // bar. Text rows are first shown at the band's top and then moved to their final y.
        int nextId = firstId;
        // This is the gap between the stage bottom and the band. On a landscape stage it grows
        // with the aspect ratio: width 12800 and height 9600 give a ratio of 1.333 and a margin of
        // round(1100 * 1.333) = 1467. Square and portrait stages keep 1100.
        int layerMargin = 1100;
        float ratio;
        if ((width > height) && ((ratio = (float) width / height) > 1.0F)) {
            layerMargin = Math.round(layerMargin * ratio);
        }
        Canvas shape = new Canvas();
        // With pixels turned off, the canvas takes coordinates in twips, the same units as width
        // and height.
        shape.setPixels(false);
        shape.clear();
        // First rectangle, the strip. It starts 40 below the band's top edge and is traced with
        // relative lines to a height of 1400.
        shape.setFillStyle(new SolidFill(parseColor(stripColor)));
        shape.move(0, height + layerMargin + 40);
        shape.rline(width, 0);
        shape.rline(0, 1400);
        shape.rline(-width, 0);
        shape.rline(0, -1400);
        shape.close();
        // Both bars use one parsed colour. Setting the same fill again before the lower bar starts
        // a separate filled path for it.
        Color barFill = parseColor(barColor);
        shape.setFillStyle(new SolidFill(barFill));
        // The upper bar is 40 high, sits at the band's top edge, and ends where the strip begins.
        shape.move(0, height + layerMargin);
        shape.rline(width, 0);
        shape.rline(0, 40);
        shape.rline(-width, 0);
        shape.rline(0, -40);
        shape.close();
        shape.setFillStyle(new SolidFill(barFill));
        // The lower bar starts at the strip's bottom edge, 1400 + 40 below the band's top. The
        // three pieces stack with no gaps: bar, strip, bar.
        shape.move(0, height + layerMargin + 1400 + 40);
        shape.rline(width, 0);
        shape.rline(0, 40);
        shape.rline(-width, 0);
        shape.rline(0, -40);
        shape.close();
        // The shape takes the fixed identifier 1. Only the caller's starting value of 1 keeps it
        // from clashing with the fonts and fields.
        movie.add(shape.defineShape(1));
        // nextId is the next free character identifier. With the caller's starting value of 1 it
        // reaches 3 after this increment and the next one.
        // Identifier 1 is the shape defined above and 2 is the first font loaded below. Fonts and
        // text fields share this counter, so every identifier handed out later must come from it.
        nextId++;
        // The band goes to depth 4 at the origin, because the shape's own coordinates already hold
        // its vertical offset.
        movie.add(Place2.show(1, 4, 0, 0));
        // Font cache by size step: index k holds the font at size 19 - k once loaded. All three
        // rows share it, so a size loaded for an earlier row is reused with its identifier instead
        // of being defined again.
        FontEntry[] fonts = new FontEntry[11];
        // This second increment covers the font with the fixed identifier 2 on the next line. Both
        // literals 1 and 2 rely on the caller passing 1.
        nextId++;
        // Every font is built from the characters of all three texts, so any font in the cache can
        // draw any row.
        fonts[0] = loadFontEntry(2, movie, body, subtitle, title, 19);
        // Counts the rows that have text. The count selects one of the three placement cases near
        // the end of the method.
        int rowCount = 0;

        // Each row tries progressively smaller fonts until its text fits the available width.
        RowLayout firstRow = null;

        // fontIndex starts at -1 because the loop body increments it before use. Attempt k
        // therefore uses fonts[k] at size 19 - k, from 19 down to 9 at index 10. requireFit is
        // false only for index 10, so the eleventh attempt is accepted whatever its width and the
        // loop always ends. This first row shows the title at depths 5 and 6. Both its label and
        // value use the title color, and both stay selectable.
        for (int fontIndex = -1; firstRow == null; firstRow = addTextRow(5, width << 1, nextId, movie, title, height + layerMargin, fonts[fontIndex], 19 - fontIndex, titleColor, titleColor, false, fontIndex < fonts.length - 1)) {
            // The body runs before the update expression that calls addTextRow, so the index is
            // ready before use. Each missing size is loaded and added to the movie here, even if
            // the row settles on a smaller size, and it takes the next identifier.
            fontIndex++;
            if (fonts[fontIndex] == null) {
                // nextId++ gives the current value to the font and moves the counter past it, so
                // no later field or font reuses it.
                fonts[fontIndex] = loadFontEntry(nextId++, movie, body, subtitle, title, 19 - fontIndex);
            }
        }

        // Taking nextId from the result covers the one or two text fields the accepted attempt
        // defined. Rejected attempts return null before adding anything, so the identifiers they
        // assigned are handed out again from here.
        nextId = firstRow.nextId;
        // A row counts only when its text was non-blank, so rowCount ends as the number of rows
        // with text, from 0 to 3. With 0, none of the branches below runs and nothing is moved.
        if (firstRow.height != 0) {
            rowCount++;
        }

        RowLayout secondRow = null;

        // The second row shows the subtitle in the text color at depths 7 and 8. Its value field
        // is not selectable.
        for (int fontIndex = -1; secondRow == null; secondRow = addTextRow(7, width << 1, nextId, movie, subtitle, height + layerMargin, fonts[fontIndex], 19 - fontIndex, textColor, titleColor, true, fontIndex < fonts.length - 1)) {
            // Same fitting loop as for the title. Sizes already loaded for the title come from the
            // cache, so this loop loads only sizes the title never reached.
            fontIndex++;
            if (fonts[fontIndex] == null) {
                fonts[fontIndex] = loadFontEntry(nextId++, movie, body, subtitle, title, 19 - fontIndex);
            }
        }

        // Moves the counter past the subtitle's fields so that the body row's fields start after
        // them.
        nextId = secondRow.nextId;
        if (secondRow.height != 0) {
            rowCount++;
        }

        RowLayout thirdRow = null;

        // The third row shows the body text in the text color at depths 9 and 10. Its
        // value field is not selectable.
        for (int fontIndex = -1; thirdRow == null; thirdRow = addTextRow(9, width << 1, nextId, movie, body, height + layerMargin, fonts[fontIndex], 19 - fontIndex, textColor, titleColor, true, fontIndex < fonts.length - 1)) {
            // The body row follows the same pattern. Any font it loads here still gets an
            // identifier below the one returned for the video.
            fontIndex++;
            if (fonts[fontIndex] == null) {
                fonts[fontIndex] = loadFontEntry(nextId++, movie, body, subtitle, title, 19 - fontIndex);
            }
        }

        // After the third row, nextId is past every font and field, so it is the identifier
        // returned for the video.
        nextId = thirdRow.nextId;
        if (thirdRow.height != 0) {
            rowCount++;
        }

        // Space left in the 1400-high strip after the three row heights, split into four gaps.
        // Example: three rows 14 high leave 1400 - 42 = 1358, and integer division gives a gap of
        // 1358 / 4 = 339. Very tall rows can make remaining negative, and the clamp then holds the
        // gap at -100 or above.
        int remaining = 1400 - (firstRow.height + secondRow.height + thirdRow.height);
        int gap = remaining / 4;
        if (gap < -100) {
            gap = -100;
        }

        if (rowCount == 3) {
            // height now marks 7 above the band's top, and remaining is reused as the running y of
            // each row. Example: height 9600, margin 1467, gap 339 and rows 14 high give 11060 +
            // 339 + 14 = 11413, then 11766, then 12119.
            height += layerMargin - 7;
            remaining = height + gap + firstRow.height;
            // placeRow moves fields that addTextRow already showed at a provisional y to their
            // final y on the same depths, so the earlier show tags stay in effect.
            placeRow(movie, remaining, firstRow, firstRow.firstDepth, firstRow.secondDepth);
            remaining += gap + secondRow.height;
            placeRow(movie, remaining, secondRow, secondRow.firstDepth, secondRow.secondDepth);
            remaining += gap + thirdRow.height;
            placeRow(movie, remaining, thirdRow, thirdRow.firstDepth, thirdRow.secondDepth);
        } else if (rowCount == 1) {
            // Picks the only non-empty row, checking in the order title, subtitle, body.
            RowLayout row = firstRow.height != 0 ? firstRow : (secondRow.height != 0 ? secondRow : thirdRow);
            // Example: 9600 + 1467 + 700 + round(14 / 2.0) = 11774 for a row 14 high under the
            // margin example above.
            remaining = height + layerMargin + 700 + (int) Math.round(row.height / 2.0);
            placeRow(movie, remaining, row, row.firstDepth, row.secondDepth);
        } else if (rowCount == 2) {
            // rowA is the earlier of the two non-empty rows in the order title, subtitle, body,
            // and rowB is the later one.
            RowLayout rowA;
            RowLayout rowB;
            if (firstRow.height != 0) {
                rowA = firstRow;
                rowB = secondRow.height != 0 ? secondRow : thirdRow;
            } else if (secondRow.height != 0) {
                rowA = secondRow;
                rowB = firstRow.height != 0 ? firstRow : thirdRow;
            } else {
                rowA = thirdRow;
                rowB = firstRow.height != 0 ? firstRow : secondRow;
            }

            // remaining is again a y value. rowA moves up by 65 percent of the gap, and rowB moves
            // down by that amount plus its own height. Example: two rows 14 high give remaining
            // 1372 and gap 343, and round(343 * 0.65) = 223. With a base of 11767, rowA is at
            // 11544 and rowB at 11767 + 14 + 223 = 12004.
            remaining = height + layerMargin + 700;
            placeRow(movie, remaining - (int) Math.round(gap * 0.65), rowA, rowA.firstDepth, rowA.secondDepth);
            placeRow(movie, remaining + rowB.height + (int) Math.round(gap * 0.65), rowB, rowB.firstDepth, rowB.secondDepth);
        }

        // Identifiers below this value belong to the shape, the fonts and the accepted text
        // fields. The caller uses it for the video.
        return nextId;
    }

    /**
     * Defines the text fields for one row and shows them at a provisional y below top, and
     * placeRow later sets the final y. Returns null only when requireFit is true and the text is
     * wider than width / 2, and then nothing is added to the movie. A blank line gives a row of
     * height 0 that uses no identifiers. A colon after the first character splits the text into a
     * label field and a value field on two depths; otherwise one field is used.
     */
    private static RowLayout addTextRow(int depth, int width, int nextId, Movie movie, String line, int top, FontEntry fontEntry, int scale, String textColor, String labelColor, boolean noSelection, boolean requireFit) {
        // Blankness is judged on the trimmed text, so a line of spaces counts as empty and its row
        // drops out of the layout.
        String raw = line.trim();
        if (raw.length() == 0) {
            // Both x values are -1 here. drawLayout never passes a row of height 0 to placeRow, so
            // these values are not used for placement.
            return new RowLayout(nextId, 0, -1, -1, depth);
        }

        // indexOf > 0 requires at least one character before the colon; a leading colon goes to
        // the single-field path, where it is dropped. Only the first colon splits the text, so any
        // later colons stay in the value.
        if (raw.indexOf(":") > 0) {
            String label = raw.substring(0, raw.indexOf(":") + 1);

            // Spaces after the colon move into the label, so the content starts at its first
            // non-space character. Example: "Key:  value" gives label "Key:  " and content
            // "value". Text ending in a colon, such as "Key:", gives empty content.
            while (label.length() < raw.length() && raw.charAt(label.length()) == ' ') {
                label = label + " ";
            }

            String content = raw.substring(label.length());

            // Font height in twips is the size times 20, so size 19 gives 380. The value field is
            // measured first and takes the lower identifier, and the label takes the next one. The
            // increments change only this method's copy of the counter.
            TextTable valueTable = new TextTable(fontEntry.font, scale * 20);
            DefineTextField valueField = new DefineTextField(nextId++);
            valueField.setBounds(valueTable.boundsForText(content));
            valueField.setFontHeight(scale * 20);
            valueField.setFontIdentifier(fontEntry.font.getIdentifier());
            valueField.setEmbedded(true);
            valueField.setColor(parseColor(textColor));
            valueField.setInitialText(content);
            valueField.setReadOnly(true);
            valueField.setAutoSize(false);
            valueField.setAlignment(HorizontalAlign.CENTER);
            int valueWidth = (int) Math.round(valueField.getBounds().getWidth() / 2.0);

            TextTable labelTable = new TextTable(fontEntry.font, scale * 20);
            DefineTextField labelField = new DefineTextField(nextId++);
            labelField.setBounds(labelTable.boundsForText(label));
            labelField.setFontHeight(scale * 20);
            labelField.setFontIdentifier(fontEntry.font.getIdentifier());
            labelField.setEmbedded(true);
            labelField.setColor(parseColor(labelColor));
            labelField.setInitialText(label);
            labelField.setReadOnly(true);
            labelField.setAutoSize(false);
            labelField.setAlignment(HorizontalAlign.CENTER);
            // Half the unpadded label width. It shifts the label left and the value right by the
            // same amount.
            int labelWidth = (int) Math.round(labelField.getBounds().getWidth() / 2.0);

            // Tests the combined unpadded width. width / 2 is the stage width, because drawLayout
            // passes twice the stage width. Example: on a 12800 stage, a label of 2000 and a value
            // of 11000 give 13000 > 12800. The attempt is rejected and the caller tries the next
            // smaller size.
            if (requireFit && valueField.getBounds().getWidth() + labelField.getBounds().getWidth() > width / 2) {
                return null;
            }

            // The row height is the pixel height measured for the font, not the height of the
            // field bounds.
            int rowHeight = fontEntry.height;
            // x at which the unpadded label would be centred across the stage. Example: a 12800
            // stage and a 2000 label give round(10800 / 2.0) = 5400. labelPlace is then 5400 -
            // 1000 = 4400.
            int labelX = (int) Math.round((width / 2 - labelField.getBounds().getWidth()) / 2.0);
            // The padding is worked out from the unpadded width. For the same example,
            // round((25600 - 2000) / 2.0) = 11800. labelX and labelWidth must therefore be
            // computed before setBounds replaces the bounds.
            int pad = (int) Math.round((width - labelField.getBounds().getWidth()) / 2.0);
            Bounds labelPadded = Bounds.pad(labelField.getBounds(), 0, pad, labelField.getBounds().getHeight(), pad);
            labelField.setBounds(labelPadded);
            labelField.setIndent(0);
            labelField.setSelectable(true);
            movie.add(labelField);
            int labelPlace = labelX - labelWidth;
            // Provisional position: top is the band's top edge passed by drawLayout, plus 2 and
            // half the padded height. placeRow later moves this depth to the final y.
            movie.add(Place2.show(labelField.getIdentifier(), depth, labelPlace, top + 2 + (int) Math.round(labelPadded.getHeight() / 2.0)));
            // The value is centred the same way and then shifted right by half the label width.
            // Example: a value of 4000 on a 12800 stage gives 4400, and valuePlace is 4400 + 1000
            // = 5400.
            int valueX = (int) Math.round((width / 2 - valueField.getBounds().getWidth()) / 2.0);
            pad = (int) Math.round((width - valueField.getBounds().getWidth()) / 2.0);
            Bounds valuePadded = Bounds.pad(valueField.getBounds(), 0, pad, valueField.getBounds().getHeight(), pad);
            valueField.setBounds(valuePadded);
            valueField.setIndent(0);
            // The label is always selectable. The value follows noSelection, so of the three
            // values drawLayout makes only the title's selectable.
            valueField.setSelectable(!noSelection);
            movie.add(valueField);
            int valuePlace = valueX + labelWidth;
            // The value sits one depth above the label, so a split row takes two consecutive
            // depths. drawLayout starts its rows at depths 5, 7 and 9.
            movie.add(Place2.show(valueField.getIdentifier(), depth + 1, valuePlace, top + 2 + (int) Math.round(valuePadded.getHeight() / 2.0)));
            // The returned counter is two past the input, one step per field. Both x values are
            // kept so that placeRow can move each field.
            return new RowLayout(nextId, rowHeight, labelPlace, valuePlace, depth);
        }

        // Single-field path, used when there is no colon or only a leading one. stripLeadingColon
        // drops one leading colon, so ":note" becomes "note" and a lone ":" gives an empty field.
        TextTable table = new TextTable(fontEntry.font, scale * 20);
        DefineTextField field = new DefineTextField(nextId++);
        field.setBounds(table.boundsForText(stripLeadingColon(raw)));
        field.setFontHeight(scale * 20);
        field.setFontIdentifier(fontEntry.font.getIdentifier());
        field.setEmbedded(true);
        field.setColor(parseColor(textColor));
        field.setInitialText(stripLeadingColon(raw));
        field.setReadOnly(true);
        field.setAutoSize(false);
        field.setAlignment(HorizontalAlign.CENTER);

        // The same fit test as the split path, applied to one field's width.
        if (requireFit && field.getBounds().getWidth() > width / 2) {
            return null;
        }

        int rowHeight = fontEntry.height;
        // Centred x for the unpadded field. Example: a 3000-wide text on a 12800 stage gives
        // round(9800 / 2.0) = 4900.
        int baseX = (int) Math.round((width / 2 - field.getBounds().getWidth()) / 2.0);
        int pad = (int) Math.round((width - field.getBounds().getWidth()) / 2.0);
        Bounds padded = Bounds.pad(field.getBounds(), 0, pad, field.getBounds().getHeight(), pad);
        field.setBounds(padded);
        field.setIndent(0);
        field.setSelectable(!noSelection);
        movie.add(field);
        movie.add(Place2.show(field.getIdentifier(), depth, baseX, top + 2 + (int) Math.round(padded.getHeight() / 2.0)));
        // -1 as the second x tells placeRow there is no second field. The counter is one past the
        // input.
        return new RowLayout(nextId, rowHeight, baseX, -1, depth);
    }

    /**
     * Moves the field on depth1, and the one on depth2 when the row has a second field, to the
     * row's stored x values at the given y. A secondX of -1 marks a single-field row, so only
     * depth1 is moved. It relies on addTextRow having shown the fields at those depths first.
     */
    private static void placeRow(Movie movie, int top, RowLayout layout, int depth1, int depth2) {
        movie.add(Place2.move(depth1, layout.firstX, top));
        if (layout.secondX != -1) {
            movie.add(Place2.move(depth2, layout.secondX, top));
        }
    }

    /**
     * Loads the bundled TrueType collection from the class path and derives the requested size. It
     * converts the font to a DefineFont2 with identifier id and adds that tag to the movie at
     * once, which keeps each font tag ahead of the text fields that refer to it. It returns the
     * tag with the measured pixel height. Every failure is rethrown unchanged.
     */
    private static FontEntry loadFontEntry(int id, Movie movie, String body, String subtitle, String title, int sizeValue) {
        try {
            // A new stream is opened for each size, from the class-path root, and it is closed
            // once createFont has read it.
            InputStream fontStream = FlvMovieBuilder.class.getResourceAsStream("/Meiryo Bold.ttc");
            // deriveFont sets the plain style and the size. The caller steps the size from 19 down
            // to 9.
            Font font = Font.createFont(Font.TRUETYPE_FONT, fontStream).deriveFont(Font.PLAIN, sizeValue);
            fontStream.close();

            AWTDecoder decoder = new AWTDecoder();
            decoder.read(font);

            // The decoder was given exactly one font, so index 0 is that font.
            com.flagstone.transform.util.font.Font definedFont = decoder.getFonts().get(0);
            CharacterSet set = new CharacterSet();
            // Glyphs come from every character of the three texts, joined with spaces, so the
            // space glyph is present even when no text has one. The defined font holds only the
            // characters these rows can show.
            set.add(title + " " + subtitle + " " + body);
            // id must be free. drawLayout passes either 2 or the next value of its counter.
            DefineFont2 fontdefine = definedFont.defineFont(id, set.getCharacters());
            movie.add(fontdefine);
            // Measured in pixels on an AWT rendering of the same derived font. drawLayout uses the
            // result as the row height.
            int heightPx = measureFontHeight(font);

            return new FontEntry(fontdefine, heightPx);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Draws sample capitals in red on a 50 by 100 opaque black image, with the baseline at y 50.
     * It returns the height in pixels of the first band of rows that contain ink. Example: ink on
     * rows 36 to 49 gives 49 - 36 + 1 = 14. If nothing is drawn, y0 and y1 stay -1 and the result
     * is 1.
     */
    private static int measureFontHeight(Font font) {
        BufferedImage image;
        Graphics context;
        int[] pixels;
        // Drawing starts 5 pixels left of the image, so glyph parts left of x 0 are clipped. Only
        // the vertical extent matters here.
        int offset = -5;
        int y0 = -1;
        int y1 = -1;
        image = new BufferedImage(50, 100, BufferedImage.TYPE_INT_ARGB);
        context = image.getGraphics();
        context.setColor(java.awt.Color.BLACK);
        context.fillRect(0, 0, image.getWidth(), image.getHeight());
        context.setFont(font);
        context.setColor(java.awt.Color.RED);
        // The count of 4 draws the first four of the five characters.
        context.drawChars(new char[]{'A', 'B', 'C', 'D', 'E'}, 0, 4, offset, 50);
        // getRGB returns packed ARGB values row by row, so pixel (x, y) is at y * width + x.
        pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), new int[image.getWidth() * image.getHeight()], 0, image.getWidth());

        // Find the first and last pixel rows that contain drawn glyphs.
        for (int y = 0; y < image.getHeight(); y++) {
            boolean empty = true;

            for (int x = 0; x < image.getWidth(); x++) {
                // -16777216 is the packed ARGB value of opaque black, the fill colour. Any other
                // value means ink or antialiasing.
                if (pixels[y * image.getWidth() + x] != -16777216) {
                    empty = false;
                    // Setting x to the width ends the row scan at the first ink pixel.
                    x = image.getWidth();
                }
            }

            // y0 is the first row with ink, and y1 is one less than the first empty row after it.
            // Setting y to the height stops the scan there, so a second band of ink lower down is
            // ignored.
            if ((y0 == -1) && (!empty)) {
                y0 = y;
            } else if ((y0 != -1) && (empty)) {
                y1 = y - 1;
                y = image.getHeight();
            }
        }

        return y1 - y0 + 1;
    }

    /**
     * Accepts any string java.awt.Color.decode accepts, such as "#333333", and throws
     * NumberFormatException otherwise. Only the red, green and blue channels are passed to the
     * library's Color.
     */
    private static Color parseColor(String color) {
        java.awt.Color decoded = java.awt.Color.decode(color);
        return new Color(decoded.getRed(), decoded.getGreen(), decoded.getBlue());
    }

    /**
     * This prepares one text for the RDF metadata. It trims the text and rewrites "Label:   value"
     * as "Label: value". It then drops a leading colon, escapes ampersands and angle brackets, and
     * collapses runs of spaces. Blank input returns "".
     */
    private static String normalizeText(String text) {
        // Here the split needs the first colon at index 2 or later, while addTextRow splits from
        // index 1. So "A: b" is split on screen but kept whole here, as "A: b".
        String trimmed = text.trim();
        if (trimmed.length() == 0) {
            // Returning the empty trimmed string means a blank subtitle or body leaves only the
            // CRLF separators, which writeMovie then tidies away.
            return trimmed;
        }

        String prefix;
        if (trimmed.indexOf(":") > 1) {
            String label = trimmed.substring(0, trimmed.indexOf(":") + 1);

            while (label.length() < trimmed.length() && trimmed.charAt(label.length()) == ' ') {
                label = label + " ";
            }

            // label.trim() drops the spaces moved into the label, and exactly one space is put
            // back. Example: "Mode:  fast" gives label "Mode:  " and prefix "Mode: fast".
            prefix = label.trim() + " " + trimmed.substring(label.length());
        } else {
            prefix = stripLeadingColon(trimmed);
        }

        // Escaping runs before spaces are collapsed, and the entities it adds contain no spaces,
        // so the collapse sees the same runs.
        String escaped = escapeXml(prefix);

        // Repeats until no double space is left, because one replace pass only halves a run.
        // Example: "a    b" becomes "a  b", then "a b".
        while (escaped.indexOf("  ") != -1) {
            escaped = escaped.replace("  ", " ");
        }

        // A second trim is needed because the label join can leave a trailing space. Example:
        // "Key:" gives label "Key:" and prefix "Key: ", which ends here as "Key:".
        return escaped.trim();
    }

    private static String stripLeadingColon(String text) {
        // Removes one leading colon only. charAt(0) throws on an empty string, and both callers
        // trim and reject empty text before calling.
        return text.charAt(0) == ':' ? text.substring(1) : text;
    }

    /**
     * Ampersands, < and > are replaced. Quotes pass through unchanged.
     */
    private static String escapeXml(String text) {
        // The ampersand is replaced first, so the ampersands in the &lt; and &gt; produced next
        // are not escaped again. Example: "a<b&c" becomes "a&lt;b&amp;c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // Rethrows any throwable unchanged without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original object is thrown as
        // it is. At the call sites T is inferred as RuntimeException, which lets checked
        // exceptions pass without a throws clause.
        throw (T) thrown;
    }
}
