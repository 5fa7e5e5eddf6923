/*
 * Gives every sport constant three lookup keys and a pair of resources: a numeric command, a
 * sport-name string, an internal type number, and an icon plus a label. The companion lookups scan
 * the constants in declaration order and return the first match, so where two constants share a
 * key the earlier one wins. A key that matches nothing falls back to HWPB04. Three sports appear
 * twice, as an older and a newer constant that share the same name string and resources, and
 * resolveTypeForNew links each older type to its newer one. The get-prefixed functions only
 * delegate to the find/resolve functions.
 */
package sport

import com.norsavo.blewatch.base.Model.SportTypeModel
import com.norsavo.blewatch.base.R

/**
 * command is the key findTypeByCommand matches, sport is the key findTypeBySport matches, and type
 * is both the key for findSportModel and resolveTypeForNew and the value most lookups return.
 * Across the constants, command runs 4 to 17, then 20, then 33 to 132. type runs 0 to 109 and then
 * 120 to 124, so commands 18, 19 and 21 to 32 and types 110 to 119 match no constant and take the
 * fallback.
 */
enum class SportType (val command:Int,val sport:String, val type:Int){
    /**
     * Has no body, so it uses the default getRes resources. It is also the fallback for every
     * failed lookup. Because a miss returns its type 0, a caller cannot tell an unknown command or
     * name from a real match on this constant.
     */
    HWPB04(4, "outdoorruning", 0),//户外跑步
    TB05(5,"hiking",1){//徒步
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.hwjz_05, R.string.walk)
        }
    },
    /**
     * Shares the string "marathon" and both resources with MLS83 (type 123). Since this constant
     * comes first, findTypeBySport("marathon") returns 2, and only resolveTypeForNew(2) leads to
     * 123.
     */
    MLS06(6,"marathon",2){//马拉松
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.sportlist_marathon, R.string.sport_mls_83)
        }
    },
    TS07(7,"jumprope",3){//跳绳
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.ts_07, R.string.skipping)
        }
    },
    YY08(8,"swim",4){//游泳
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.yy_08, R.string.swiming)
        }
    },
    PY09(9,"rockclimbing",5){//攀岩
        override fun getRes():SportTypeModel{
            return SportTypeModel(R.mipmap.sportlist_rockclimbing, R.string.climb)
        }
    },
    HY0A(10,"skiing",6){//滑雪
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.hx_0a, R.string.skiing)
        }
    },
    HWQX0B(11,"outdoorcycle",7){//户外骑行
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.sportlist_cycle, R.string.bicycle)
        }
    },
    HC0C(12,"boating",8){//划船
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.hc_0c, R.string.boating)
        }
    },
    /**
     * Shares "bungeejumping" and both resources with BJ7c (type 106). Being declared first, it is
     * the constant findTypeBySport returns for that name, giving 9.
     */
    BJ0d(13,"bungeejumping",9){//蹦极
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.bj_7c, R.string.sport_bj_7c)
        }
    },
    DS0E(14,"climbing",10){//登山
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.sportlist_mountaineering, R.string.mountain)
        }
    },
    /**
     * Has no body, so its icon and label are the defaults. findSportModel(11) therefore returns
     * the same resources as an unmatched type. Its sport string is the constant's own name.
     */
    TS0F(15,"TS0F",11),//通⽤运动(使用默认图标)
    /**
     * Shares "golf" and both resources with GEF84 (type 124). findTypeBySport("golf") stops here
     * and returns 12.
     */
    GEF10(16,"golf",12){//高尔夫
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.gef_10, R.string.sport_gef_84)
        }
    },
    CL11(17,"surfing",13){//冲浪
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.cl_11, R.string.surfing)
        }
    },
    /**
     * Command jumps from 17 to 20 here, so findTypeByCommand(18) or (19) finds nothing and returns
     * 0.
     */
    PBJ14(20,"treadmill",14){//跑步机
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.sportlist_treadmill, R.string.treadmill)
        }
    },
    /**
     * Command jumps from 20 to 33. From here on, commands rise by one per constant through the
     * last entry.
     */
    YMQ21(33,"badminton",15){//羽毛球
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.ymq_21, R.string.badminton)
        }
    },
    LQ22(34,"basketball",16){//篮球
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.lq_22, R.string.basketball)
        }
    },
    ZQ23(35,"football",17){//足球
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.sportlist_football, R.string.football)
        }
    },
    SNPB24(36,"indoorrun",18){ //室内跑步
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.snpb_24, R.string.indoor_run)
        }
    },
    SNZL25(37,"walking",19){//室内行走
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.snzl_25, R.string.indoor_walk)
        }
    },
    YJ26(38,"yoga",20){//瑜伽
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.yj_26, R.string.yoga)
        }
    },
    YWQZ27(39,"situp",21){//仰卧坐起
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.ywqz_27, R.string.sit_up)
        }
    },
    TC28(40,"gymnastic",22){//体操
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.tc_28, R.string.gymnastics)
        }
    },
    LLXL29(41,"strengthtraining",23){//力量训练
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.llxl_29, R.string.strength_training)
        }
    },
    QJ2a(42,"boxing",24){//拳击
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.qj_2a, R.string.boxing)
        }
    },
    YFXL2b(43,"abdominaltraining",25){//腰腹训练
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.yfxl_2b, R.string.lumbar_abdomen)
        }
    },
    JSC2c(44,"settingupexercise",26){//健身操
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.jsc_2c, R.string.setting_up)
        }
    },
    HIIT2d(45,"hilt",27){//HIIT
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.hiit, R.string.hiit)
        }
    },
    FWC2e(46,"pushup",28){//俯卧撑
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.fwc_2e, R.string.press_up)
        }
    },
    YTXS2f(47,"pullup",29){//引体向上
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.ytxs_2f, R.string.pull_up)
        }
    },
    KHT30(48,"jumpingjack",30){//开合跳
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.kht_30, R.string.jump_jack)
        }
    },
    ZYXL31(49,"freetrainning",31){//自由训练
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.zyxl_31, R.string.free)
        }
    },
    QM32(50,"hourse",32){//骑马
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.qm_32, R.string.riding)
        }
    },
    TYJ33(51,"ellipticalmachine",33){//椭圆机
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.tyj_33, R.string.technogym)
        }
    },
    TJ34(52,"athletics",34){//田径
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.tj_34, R.string.athletics)
        }
    },
    SJ35(53,"archery",35){//射箭
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.sj_35, R.string.toxophily)
        }
    },
    DL36(54,"hunting",36){//打猎
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.dl_36, R.string.hunt)
        }
    },
    DY37(55,"fishing",37){//钓鱼
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.dy_37, R.string.fishing)
        }
    },
    FP38(56,"discsports",38){//飞盘运动
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.fp_38, R.string.frisbee)
        }
    },
    SHMX39(57,"slowmeditation",39){//慢速冥想
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.shmx_39, R.string.slow_meditation)
        }
    },
    LH3a(58,"rollerskating",40){//轮滑
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.lh_3a, R.string.roller_skating)
        }
    },
    HLQ3b(59,"hulahoop",41){//呼啦圈
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.hlq_3b, R.string.hoop)
        }
    },
    HB3c(60,"airwalker",42){//滑板
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.hb_3c, R.string.skateboard)
        }
    },
    /**
     * This sport string contains a space. findTypeBySport uses exact, case-sensitive string
     * equality, so "balancecar" or "Balance car" would fall back to type 0.
     */
    PHC3d(61,"balance car",43){//平衡车
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.phc_3d, R.string.segway)
        }
    },
    PC3e(62,"parkour",44){//跑酷
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.kp_3e, R.string.parkour)
        }
    },
    PPQ3F(63,"tabletennis",45){//乒乓球
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.ppq_3f,R.string.ping)
        }
    },
    WQ40(64,"tennis",46){//网球
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.wq_40, R.string.tennis)
        }
    },
    BQ41(65,"baseball",47){//棒球
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.bq_41, R.string.baseball)
        }
    },
    PQ42(66,"volleyball",48){//排球
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.pq_42, R.string.volleyball)
        }
    },
    HB43(67,"skating",49){//滑冰
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.hb_43, R.string.skating)
        }
    },
    SNQX44(68,"indoorcycle",50){//室内骑行
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.snqx_44, R.string.sport_snqx_44)
        }
    },
    HCJ45(69,"rowingmaching",51){//划船机
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.hcj_45, R.string.sport_hcj_45)
        }
    },
    TQD46(70,"taekwondo",52){//跆拳道
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.tqd_46, R.string.sport_tqd_46)
        }
    },
    KSD47(71,"karate",53){//空手道
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.ksd_47, R.string.sport_ksd_47)
        }
    },
    JCPH48(72,"crosstie",54){//交叉平衡
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.jcph_48, R.string.sport_jcph_48)
        }
    },
    TTC49(73,"groupcallisthenics",55){//团体体操
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.ttc_49, R.string.sport_tjc_49)
        }
    },
    JSYX4a(74,"bodybuilding",56){//健身运动
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.jsyx_4a, R.string.sport_jsyx_4a)
        }
    },
    JCXL4b(75,"crosseducation",57){//交叉训练
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.jcxl_4b, R.string.sport_jcxl_4b)
        }
    },
    GNXL4c(76,"functionaltraining",58){//功能性训练
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.gnxl_4c, R.string.sport_gnxl_4c)
        }
    },
    TNXL4d(77,"physicaltraining",59){//体能训练
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.tnxl_4d, R.string.sport_tnxl_4d)
        }
    },
    RRD4e(78,"flexibility",60){//柔韧度
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.rrd_4e, R.string.sport_rrd_4e)
        }
    },
    HHYY4f(79,"mixox",61){//混合有氧
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.hhyy_4f, R.string.sport_xhyy_4f)
        }
    },
    PLT50(80,"pilates",62){//普拉提
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.plt_50, R.string.sport_plt_50)
        }
    },
    ZYBJ51(81,"freesparring",63){//自由搏击
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.zybj_51, R.string.sport_zybj_51)
        }
    },
    HXXL52(82,"coreexercise",64){//核心训练
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.hxxl_52, R.string.sport_hxxl_52)
        }
    },
    BJC53(83,"kwandoaerobics",65){//搏击操
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.bjc_53, R.string.sport_bjc_53)
        }
    },
    SJ54(84,"wrestling",66){//摔跤
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.sj_54, R.string.sport_sj_54)
        }
    },
    JJ55(85,"fencing",67){//击剑
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.jj_55, R.string.sport_jj_55)
        }
    },
    DG56(86,"horizontalbar",68){//单杠
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.dg_56, R.string.sport_dg_56)
        }
    },
    SG57(87,"parallelbars",69){//双杠
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.sg_57, R.string.sport_sg_57)
        }
    },
    PBZC58(88,"planking",70){//平板支撑
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.pbzc_58, R.string.sport_pbzc_58)
        }
    },
    TB59(89,"marktimie",71){//原地踏步
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.tb_59, R.string.sport_tb_59)
        }
    },
    TJ5a(90,"taichi",72){//太极
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.tj_5a, R.string.sport_tj_5a)
        }
    },
    ZLFS5b(91,"relax",73){//整理放松
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.zlfs_5b, R.string.sport_zlfs_5b)
        }
    },
    WS5c(92,"martialart",74){//武术
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.ws_5c, R.string.sport_ws_5c)
        }
    },
    PL5d(93,"stairs",75){//爬楼
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.pl_5d, R.string.sport_pl_5d)
        }
    },
    XXYD5e(94,"leisuresports",76){//休闲运动
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.xxyd_5e, R.string.sport_xxyd_5e)
        }
    },
    SYC5f(95,"handtrolley",77){//手摇车
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.syc_5f, R.string.sport_syc_5f)
        }
    },
    PMZJM60(96,"fasciatorelax",78){//筋膜放松
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.pmzjm_60, R.string.sport_pmzjm_60)
        }
    },
    FB61(97,"darts",79){//飞镖
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.fb_61, R.string.sport_fb_61)
        }
    },
    SJ62(98,"shooting",80){//射击
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.sj_62, R.string.sport_sj_62)
        }
    },
    RD63(99,"judo",81){//柔道
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.rd_63, R.string.sport_rd_63)
        }
    },
    BC64(100,"trampoline",82){//蹦床
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.bc_64, R.string.sport_bc_64)
        }
    },
    TG65(101,"hightjump",83){//跳高
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.tg_65, R.string.sport_tg_65)
        }
    },
    TY66(102,"longjump",84){//跳远
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.ty_66, R.string.sport_ty_66)
        }
    },
    MBJ67(103,"strollingmachine",85){//漫步机
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.mbj_67, R.string.sport_mbj_67)
        }
    },
    /**
     * Mixed case in the sport string must be matched exactly. A lower-cased "vo2maxtest" does not
     * find this constant.
     */
    ZDSYL68(104,"Vo2Maxtest",86){//最大摄氧量测试
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.zdsyl_68, R.string.sport_zdsyl_68)
        }
    },
    BQ69(105,"cricket",87){//板球
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.bq_69, R.string.sport_bq_69)
        }
    },
    GLQ6A(106,"rugby",88){//橄榄球
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.glq_6a, R.string.sport_glq_6a)
        }
    },
    QGQ6B(107,"hockey",89){//曲棍球
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.qgq_6b, R.string.sport_qgq_6b)
        }
    },
    JQ6c(108,"shuttlecock",90){//毽球
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.jq_6c, R.string.sport_jq_6c)
        }
    },
    /**
     * Another mixed-case sport string. findTypeBySport("aussiefootball") returns 0, not 91.
     */
    ASZQ6d(109,"Aussiefootball",91){//澳式足球
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.aszq_6d, R.string.sport_aszq_6d)
        }
    },
    SQ6e(110,"handball",92){//手球
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.sq_6e, R.string.sport_sq_6e)
        }
    },
    BLQ6f(111,"bowling",93){//保龄球
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.blq_6f, R.string.sport_blq_6f)
        }
    },
    BQ70(112,"squash",94){//壁球
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.bq_70, R.string.sport_bq_70)
        }
    },
    MSGLQ71(113,"americanfootball",95){//美式足球
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.msglq_71, R.string.sport_msglq_71)
        }
    },
    CQGQ72(114,"laorosse",96){//长曲棍球
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.cqgq_72, R.string.sport_cqgq_72)
        }
    },
    LQ73(115,"softball",97){//垒球
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.lq_73, R.string.sport_lq_73)
        }
    },
    PKQ74(116,"pickleball",98){//匹克球
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.pkq_74, R.string.sport_pkq_74)
        }
    },
    BQ75(117,"icehockey",99){//冰球
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.bq_75, R.string.sport_bq_75)
        }
    },
    BH76(118,"curling",100){//冰壶
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.bh_76, R.string.sport_bh_76)
        }
    },
    DBHX77(119,"snowboarding",101){//单板滑雪
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.dbhx_77, R.string.sport_dbhx_77)
        }
    },
    GSHX78(120,"alpineskiing",102){//高山滑雪
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.gshx_78, R.string.sport_gshx_78)
        }
    },
    XSYD79(121,"sportonsnow",103){//雪上运动
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.xsyd_79, R.string.sport_xsyd_79)
        }
    },
    FQ7a(122,"fnorkeling",104){//浮潜
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.fq_7a, R.string.sport_fq_7a)
        }
    },
    TS7b(123,"diving",105){//跳水
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.ts_7b, R.string.sport_ts_7b)
        }
    },
    /**
     * Newer counterpart of BJ0d. A name lookup never reaches it because BJ0d matches
     * "bungeejumping" first. It is reached only through command 124, type 106, or
     * resolveTypeForNew(9).
     */
    BJ7c(124,"bungeejumping",106){//蹦极
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.bj_7c, R.string.sport_bj_7c)
        }
    },
    YYP7d(125,"trailrunning",107){//越野跑
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.yyp_7d, R.string.sport_yyp_7d)
        }
    },
    WD7e(126,"dance",108){//舞蹈
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.wd_7e, R.string.sport_wd_7e)
        }
    },
    LDW7f(127,"latin",109){//拉丁舞
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.ldw_7f, R.string.sport_ldw_7f)
        }
    },
    /**
     * type jumps from 109 to 120 here and stays consecutive for the last five constants. Any new
     * constant given a type in 110 to 119 would fill the gap without clashing.
     */
    JW80(128,"streetdance",120){//街舞
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.jw_80, R.string.sport_jw_80)
        }
    },
    BL81(129,"barre",121){//芭蕾
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.bl_81, R.string.sport_bl_81)
        }
    },
    MZW82(130,"folkdance",122){//民族舞
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.mzw_82, R.string.sport_mzw_82)
        }
    },
    /**
     * Newer counterpart of MLS06, with the same icon and label. It is reached by command 131, by
     * type 123, or by resolveTypeForNew(2).
     */
    MLS83(131,"marathon",123){//马拉松
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.sportlist_marathon, R.string.sport_mls_83)
        }
    },
    /**
     * Newer counterpart of GEF10, with the same icon as GEF10. The semicolon after this constant
     * closes the constant list so that member declarations can follow.
     */
    GEF84(132,"golf",124){//高尔夫
        override fun getRes(): SportTypeModel {
            return SportTypeModel(R.mipmap.gef_10, R.string.sport_gef_84)
        }
    };

    /**
     * open so that constants with a body can override it. The constants without a body get these
     * resources. Each call constructs a new SportTypeModel, so callers receive a fresh object
     * every time.
     */
    open fun getRes(): SportTypeModel {
        return SportTypeModel(R.mipmap.hwp_04, R.string.outrun)
    }

    companion object {

        /**
         * Matches on type, not command. For example, findSportModel(15) stops at YMQ21 and returns
         * ymq_21 with badminton, while findSportModel(115) matches nothing and returns the default
         * resources through HWPB04. values() yields a fresh array on each call, and the scan is
         * linear over all constants.
         */
        @JvmStatic
        fun findSportModel(type:Int):SportTypeModel{
            // The early return leaves the enclosing function from inside the forEach lambda, which
            // Kotlin allows because forEach is inline. The first constant whose type equals the
            // argument decides the result.
            SportType.values().forEach {
                if (it.type==type) return it.getRes()
            }
            return HWPB04.getRes()
        }

        @JvmStatic
        fun findTypeByCommand(cmd:Int):Int{
            SportType.values().forEach {
                if (it.command==cmd) return it.type
            }
            return HWPB04.type
        }

        // Maps an old type to its newer duplicate entry, or -1 if there is none
        @JvmStatic
        fun resolveTypeForNew(type:Int):Int{
            // The when branches compare the argument by equality against each older constant's
            // type, in order: 9 becomes 106, 12 becomes 124, and 2 becomes 123. Every other value,
            // including the newer types themselves, gives -1. Callers need to check for -1 before
            // treating the result as a type, because findSportModel(-1) silently returns the
            // default resources.
            return when(type){
                BJ0d.type->{
                    BJ7c.type
                }
                GEF10.type->{
                    GEF84.type
                }
                MLS06.type->{
                    MLS83.type
                }
                else->-1
            }
        }

        @JvmStatic
        fun findTypeBySport(sport:String):Int{
            SportType.values().forEach {
                if (it.sport==sport) return it.type
            }
            return HWPB04.type
        }

        /**
         * Takes a type, unlike getType(Int), which takes a command. Passing a command here would
         * look up the wrong constant, or fall back, without any error.
         */
        @JvmStatic
        fun getSportModel(i: Int): SportTypeModel {
            return findSportModel(i)
        }

        @JvmStatic
        fun getType(i: Int): Int {
            return findTypeByCommand(i)
        }

        @JvmStatic
        fun getType(s: String): Int {
            return findTypeBySport(s)
        }

        @JvmStatic
        fun getTypeForNew(i: Int): Int {
            return resolveTypeForNew(i)
        }
    }

}
