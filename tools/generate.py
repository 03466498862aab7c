#!/usr/bin/env python3
"""Writes the placeholder resources under src/main/resources: python3 tools/generate.py

Images are plain one-colour PNGs. A sprite table (file `path`, image `path.png`) is big-endian:
u8 nSeq; per sequence u8 nFrames; per frame s16 sx,sy,w,h, s16 ox,oy (top-left relative to the
draw point), u8 ticks. A .dat bundle is u8 nEntries; per entry s32 len + PNG, s32 len + table.
Anchors: world sprites stand on their ground point (ox=-w/2, oy=-h); word labels are centred;
HUD and screen overlays give their offset from the point the code draws them at.
"""
import os, struct, sys, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'src', 'main', 'resources')


def write(path, data):
    if isinstance(data, str):
        data = data.encode('utf-8')
    full = OUT + path
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:
        f.write(data)


def colour(name):
    c = zlib.crc32(name.encode())
    return (64 + (c & 127), 64 + (c >> 8 & 127), 64 + (c >> 16 & 127))


def png(w, h, rgb):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    rows = (b'\0' + bytes(rgb) * w) * h
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


# ---- sprite tables: a sequence is a list of frames, a frame is (sx, sy, w, h, ox, oy, ticks)

def fr(w, h, ox=None, oy=None, t=4):
    """The (0,0,w,h) rectangle of the sheet; default anchor is the ground point."""
    return (0, 0, w, h, -(w // 2) if ox is None else ox, -h if oy is None else oy, t)

def still(w, h, **k): return [fr(w, h, **k)]
def walk(w, h, t=6, **k): return [fr(w, h, t=t, **k), fr(w, h - 2, t=t, **k)]
def once(w, h, t=3): return [fr(w, h, t=t), fr(w, h * 2 // 3, t=t), fr(w, h // 3, t=t)]  # falls / fades
def rise(w, h, t=3): return once(w, h, t)[::-1]
def long(w, h, n, t): return [fr(w, h, t=t)] * n

def put(seqs, ids, frames):
    for i in ids:
        seqs[i] = frames
    return seqs

def table(seqs):
    out = bytes([len(seqs)])
    for frames in seqs:
        out += bytes([len(frames)])
        for f in frames:
            out += struct.pack('>6hB', *f)
    return out

def image_for(seqs, name, rgb=None):
    w = max(f[0] + f[2] for s in seqs for f in s)
    h = max(f[1] + f[3] for s in seqs for f in s)
    return png(w, h, rgb or colour(name))

def seqs_of(n, frames): return [frames] * n

def person(n, w=32, h=64, dead=()):
    """n walking sequences of a w x h figure; the `dead` ones play once."""
    return put(seqs_of(n, walk(w, h)), dead, once(w, h))

def items():
    # props (frameGroups) 24x32; heal 19-21, ammo 28-31, weapons 44-49, star 33: 16x16; weapon cases 23-26;
    # 22, 27, 32 and 34 play once when taken
    s = seqs_of(50, still(24, 32))
    put(s, list(range(19, 22)) + list(range(28, 32)) + list(range(44, 50)) + [33], still(16, 16))
    put(s, range(23, 27), still(20, 12))
    return put(s, [22, 27, 32, 34], once(16, 16))

FIRE_ROWS = (1, 2, 4, 5, 7, 9)             # player_02 rows of 8 that are shots (animFrames[w][1])

def arrows():
    # route arrows 0-7 point away from the node in their direction (0 down, 2 left, 4 up, 6 right); +8 highlighted
    dirs = [(0, 1), (-1, 1), (-1, 0), (-1, -1), (0, -1), (1, -1), (1, 0), (1, 1)]
    return [still(s, s, ox=dx * 24 - s // 2, oy=dy * 24 - s // 2) for s in (12, 16) for dx, dy in dirs]

SHEETS = {
    '/a/player_01': put(seqs_of(36, walk(40, 70)), [30], once(40, 70)),
    '/a/player_02': [walk(40, 40, t=2, oy=-70) if i // 8 in FIRE_ROWS else still(40, 40, oy=-70) for i in range(80)],
    '/a/player_03': [still(40, 30)] * 8 + [walk(40, 30)] * 16,
    '/a/xuanyun': [walk(24, 10, oy=-84)],
    '/a/shadow': [still(28, 8, oy=-4)] + [[fr(12, 12, oy=-56, t=2), fr(8, 8, oy=-54, t=2)]] * 5,
    '/a/fire_effect': seqs_of(7, once(16, 16, t=2)),
    '/a/bomb': [once(48, 48)],
    '/a/item': items(),
    '/a/zako_silyl': person(12, dead=(10, 11)),
    '/a/zako_sam': person(25, dead=(20, 21)),
    '/a/zako_samson': person(20, 36, 68, dead=(15, 16)),
    '/a/zako_bently': person(17, dead=(15, 16)),
    # QTE grabs are drawn once while the QTE runs and are removed when they end: about a QTE long
    '/a/boss_03_other': put(person(3), [2], long(32, 64, 4, 12)),
    # drawn once from the start and removed when it has ended, so seq 0 lasts long
    '/a/qte_sam': [long(40, 70, 8, 255), once(40, 70, 4)],
    '/a/qte_boffin': [long(40, 70, 8, 255), once(40, 70, 4)],
    # panel is a bar; keys up/down/left/right are the half of their square on that side, pressed keys the whole square
    '/a/qte': [still(72, 4, ox=0, oy=0), still(14, 7, ox=0, oy=0), still(14, 7, ox=0, oy=7), still(7, 14, ox=0, oy=0),
               still(7, 14, ox=7, oy=0)] + [still(14, 14, ox=0, oy=0)] * 4 + [still(66, 8, ox=0, oy=0)],
    '/a/boss_01': person(37, 64, 96, dead=(35, 36)),
    '/a/boss_02': put(person(10, 64, 48), [9], once(64, 48)),
    '/a/boss_03': put(put(put(put(person(30, 64, 96, dead=range(22, 30)), range(5, 10), rise(64, 96)),
                          range(10, 15), once(64, 96)), [20], walk(16, 16)), [21], once(24, 24)),
    '/a/boss_03_dong': [still(48, 16), rise(48, 16), still(48, 16), once(48, 16)],
    '/a/boss_04': put(put(put(person(24, 64, 96), range(5, 15), walk(64, 96, t=3)), [15, 21, 22], once(64, 96)),
                      [16], long(64, 96, 4, 12)),
    '/a/boss_04_smoke': [long(48, 48, 4, 12)],
    '/a/sophie': person(8, 32, 60),
    '/a/cargo': seqs_of(8, still(48, 32)),
    '/a/dianti': seqs_of(4, still(48, 32)),
    '/a/door_stage2': put(put(seqs_of(11, once(36, 80)), [2, 4], once(24, 72)), [8, 9, 10], [fr(24, 24, t=3), fr(12, 12, t=3)]),
    '/a/door_stage3': put(seqs_of(6, once(24, 72)), [3], once(24, 120)),
    '/a/pipe_caver': seqs_of(2, still(48, 48)),
    '/a/stage3_3_patch_tiegui': seqs_of(3, still(48, 48)),
    '/a/attack_mark': [walk(12, 12, oy=-6)],
    '/a/arrow': arrows(),
    '/a/rain': [[fr(2, 10, oy=-30, t=2), fr(2, 10, oy=-20, t=2), fr(2, 10, oy=-10, t=2)], once(8, 3, t=2)],
    '/a/cloud': [still(64, 32, oy=-16)],
    '/a/shot': [walk(10, 10, t=2), walk(16, 10, t=2), once(16, 16)],
    '/a/bat': put(seqs_of(8, walk(24, 16, t=2, oy=-48)), [1], [fr(24, h, oy=-48, t=3) for h in (16, 10, 4)]),
    '/a/boffin': person(11, dead=(10,)),
    '/a/curien': person(10),
    # HUD and menu sheets
    '/ui/dialog_frame': [still(120, 10, ox=ox, oy=oy) for ox, oy in ((0, 0), (-120, 0), (0, 0), (-120, 0), (0, -10), (-120, -10))] * 2
                        + [still(12, 8, ox=-6, oy=-8)] * 4,
    '/ui/menu_arrow': [still(10, 8, ox=-5, oy=-4), walk(10, 8, t=2, ox=-5, oy=-4)] * 2
                      + [still(10, 4, ox=-5, oy=8), walk(10, 4, t=2, ox=-5, oy=8), walk(10, 4, t=2, ox=-5, oy=8)]
                      + [still(8, 10, ox=-4, oy=-5), walk(8, 10, t=2, ox=-4, oy=-5)] * 2,
    '/ui/number': [still(5, 8, ox=0, oy=0)] * 30 + [still(10, 8, ox=0, oy=0)] * 2,
    '/ui/bullet': [still(8, 16, ox=0, oy=0)] * 12 + [[fr(8, h, ox=0, oy=16 - h, t=3) for h in (4, 10, 16)]] * 5,
    '/ui/power_bianhua': [walk(4, 5, t=2, ox=-2, oy=0)] * 2,
    '/ui/combo': [still(4 + 6 * p, 4, ox=-34 - 6 * p, oy=8) for p in range(8)] + [still(28, 20, ox=-28, oy=0)] * 5
                 + [[fr(28, h, ox=-28, oy=0, t=3) for h in (8, 14, 20)]] * 9,
}

# ---- words.dat: one centred label per id, as wide as the word in a 12 px font

WORDS = ('开始游戏 更多游戏 排行榜 游戏设置 设置 帮助 关于 退出 商店 故事模式 挑战模式 新游戏 继续游戏 选择难度 简单 普通 困难 是 否 '
         '故事模式 挑战模式 关卡 关卡 总分 0 1 2 3 4 5 6 7 8 9 - 难度 击杀得分 奖励得分 无伤奖励 得分 难度 成绩 输入名字 '
         + ' '.join('ABCDEFGHIJKLMNOPQRSTUVWXYZ') +
         ' 覆盖存档？ 记录 名字 得分 名次 位 音乐 关 小 中 大 音量 退出游戏？ 暂停 继续 返回标题 '
         '开始游戏 更多游戏 排行榜 游戏设置 设置 帮助 关于 退出 故事模式 挑战模式 新游戏 继续游戏 商店 商店 继续 返回标题 '
         '1 2 3 4 - 是 否 简单 普通 困难 关卡 观看序章？ 未开启 请按任意键 无限耐力 关 开 音效 开 制作人员 制作人员').split()
assert len(WORDS) == 122

DIM = set(range(85, 98)) | set(range(99, 112))   # the labels of items not chosen are lower

def label(i, word):
    w, h = sum(12 if ord(c) > 127 else 7 for c in word), 10 if i in DIM else 14
    return still(w, h, ox=-(w // 2), oy=-(h // 2))

# ---- bundles: entries of screen overlays drawn at (0,0) (offsets = screen positions) unless noted

def at(x, y, w, h, t=4): return fr(w, h, ox=x, oy=y, t=t)

BUNDLES = {
    '/words.dat': [[label(i, w) for i, w in enumerate(WORDS)]],
    '/oe.dat': [
        [[at(120 - w // 2, 160 - h // 2, w, h)] for w, h in ((160, 60), (120, 60), (200, 40), (140, 80), (180, 50))],
        [[at(60, 52, 120, 40, 8), at(40, 46, 160, 52, 8), at(20, 40, 200, 64, 8)]],   # title logo, plays once
        [[at(0, 0, 240, 320)], [at(0, 296, 240, 24)]],                                 # ending back, front
        [[at(0, 0, 240, 320)]],                                                        # intro backdrop
        [[at(0, 0, 8, 8)]],
    ],
    '/loading.dat': [[[fr(s, s, ox=-(s // 2), oy=-(s // 2), t=3) for s in (16, 12, 8)]]],   # drawn at (120,160)
    '/stage_name.dat': [[[at(40, 186, 160, 4)]] + [[at(40, 140, 160, 40)]] * 4],
    '/equip_arrow.dat': [[[at(96, 302, 48, 16)]]],
}

IMAGES = {  # plain images: size the drawing code relies on
    '/stage3_3_bg.png': (144, 96), '/stage_map.png': (200, 512), '/warning_mark.png': (16, 16),
    '/ending_stage1.png': (120, 160), '/parameter_number.png': (103, 13),
    '/qq_game_center.png': (100, 44), '/qq_menu.png': (100, 88),
    '/face/bust_rogan.png': (80, 100), '/face/bust_sophie_0.png': (80, 100), '/face/bust_sophie_1.png': (80, 100),
    '/face/bust_sophie_patch.png': (20, 12), '/face/bust_boss1.png': (100, 120), '/face/bust_boss2.png': (100, 120),
    '/face/bust_boss3.png': (100, 120), '/face/bust_boss4.png': (100, 120), '/face/bust_curien.png': (100, 120),
    '/ui/title_bg0.png': (120, 160), '/ui/title_bg1.png': (100, 140), '/ui/menu_bg.png': (240, 320),
    '/ui/xuemu.png': (240, 40), '/ui/cursor.png': (10, 10), '/ui/left_key.png': (33, 20), '/ui/right_key.png': (33, 20),
    '/ui/sega_logo.png': (80, 20), '/ui/player_bar.png': (155, 20), '/ui/face_hit.png': (20, 20),
    '/ui/blood.png': (52, 6), '/ui/power.png': (60, 5), '/ui/wapon_bar.png': (97, 72), '/ui/gun.png': (64, 96),
    '/ui/stamp.png': (366, 76), '/ui/pause_patch.png': (36, 14), '/ui/gun_list.png': (160, 150),
    '/ui/gun_info.png': (240, 66), '/ui/equip_BG.png': (80, 150), '/ui/bullet_info.png': (240, 43),
    '/ui/equip_sel.png': (64, 83), '/ui/gun_name.png': (97, 221), '/ui/gun_large_list.png': (186, 306),
    '/ui/bullet_icon.png': (75, 15), '/ui/gun_info_font.png': (116, 13),
    '/pad/main.png': (640, 360), '/pad/dpad4.png': (152, 152), '/pad/dpad8.png': (152, 152),
    '/pad/du.png': (48, 54), '/pad/dd.png': (48, 54), '/pad/dl.png': (54, 48), '/pad/dr.png': (54, 48),
    '/pad/dul.png': (54, 54), '/pad/dur.png': (54, 54), '/pad/ddl.png': (54, 54), '/pad/ddr.png': (54, 54),
    '/pad/abtn.png': (72, 72), '/pad/abo.png': (72, 72), '/pad/lbtno.png': (36, 36), '/pad/rbtno.png': (36, 36),
}
IMAGES.update({'/pad/%s.png' % n: (56, 56) for n in ('bbtn', 'bbo', 'cbtn', 'cbo', 'dbtn', 'dbo')})
IMAGES.update({'/s/%s.png' % n: (96, 96) for n in (
    'stage1_lv0 stage1_lv1 stage2_lv0 stage2_b stage2_d stage2_f stage2_4_lv0 stage2_4_lv1 '
    'stage3_lv0_0 stage3_lv0_1 stage3_lv1 stage4_lv0_0 stage4_lv0_1 stage4_lv1').split()})
COLOURS = {'/ui/menu_bg.png': (24, 28, 48), '/words.dat0': (236, 224, 160), '/ui/dialog_frame': (32, 40, 88),
           '/ui/xuemu.png': (128, 16, 16), '/oe.dat3': (24, 24, 24), '/stage_name.dat0': (64, 64, 64)}

# ---- texts: one entry per line; '|' and '^' break lines; <H> centres, <L> left-aligns an entry

TEXTS = {
    '/help': [
        '操作说明|上键：起步行走，再按一次奔跑^下键：放慢脚步^左/右键：转动瞄准方向^确认键：向后转身^'
        '*键：切换武器、装弹^#键：显示路线箭头^右软键：暂停游戏|奔跑会消耗耐力。',
        '武器|瞄准范围内出现敌人时会自动射击。^按*键打开武器栏，在三个装备栏之间切换；弹药打光时自动装弹。^'
        '在关卡地图和暂停菜单中按*键换装备。^用金币可以在商店里买黄金武器。',
        '道具|急救包：恢复生命。^弹药箱：补充对应的弹药。^武器箱：得到一把新武器。^星星：连击等级上升。^'
        '打碎木箱可能找到道具；油桶被打中会爆炸。',
    ],
    '/about': ['<H>HOD_RECORD|铁轨射击游戏|版本 1.0||沿着路线前进，|击倒挡路的僵尸，|查明灾难的真相。'],
    '/story': ['<H>那一夜，研究所的警报响个不停。|第二天清晨，|城市的街道上出现了行走的死者。||'
               '特工罗根接到命令：|找到下落不明的索菲，|查出这场灾难的源头。'],
    '/staffString': ['HOD_RECORD', '策划|HOD_RECORD 制作组', '程序|HOD_RECORD 制作组', '美术|HOD_RECORD 制作组',
                     '音乐与音效|HOD_RECORD 制作组', '感谢您的游玩！'],
    '/tips': ['按*键可以随时切换武器。', '奔跑会消耗耐力，耐力不足时不能挥拳。', '连续击倒敌人可以提升连击等级，得分更高。',
              '油桶被打中会爆炸，别站得太近。', '头目身上出现标记时才能打伤它。', '按#键可以看到岔路的路线箭头。',
              '过关得到的金币可以在商店里买黄金武器。'],
}

# ---- sounds

def midi(notes):
    track = b'\x00\xc0\x00'
    for n in notes:
        track += bytes([0, 0x90, n, 80, 48, 0x80, n, 0])
    track += b'\x00\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track

def wav(period, n=80):
    data = bytes(160 if i // period % 2 else 96 for i in range(n))
    return (b'RIFF' + struct.pack('<I', 36 + n) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8)
            + b'data' + struct.pack('<I', n) + data)

BGM = {'01': [60, 64, 67], '02': [57, 60, 64], '03': [62, 65, 69], '04': [55, 58, 62], 'op': [60, 67, 72],
       'game_clear': [72, 76, 79, 84], 'game_failed': [67, 63, 60]}
SE = [i for i in range(40) if i not in (25, 31, 32, 34, 35, 36, 37)]


def main():
    for path, seqs in SHEETS.items():
        write(path, table(seqs))
        if path not in ('/a/player_01', '/a/player_02', '/a/player_03'):
            write(path + '.png', image_for(seqs, path, COLOURS.get(path)))
    write('/a/player.png', image_for(SHEETS['/a/player_01'] + SHEETS['/a/player_02'] + SHEETS['/a/player_03'], '/a/player'))
    for path, entries in BUNDLES.items():
        out = bytes([len(entries)])
        for i, seqs in enumerate(entries):
            p, t = image_for(seqs, path + str(i), COLOURS.get(path + str(i))), table(seqs)
            out += struct.pack('>i', len(p)) + p + struct.pack('>i', len(t)) + t
        write(path, out)
    for path, (w, h) in IMAGES.items():
        write(path, png(w, h, COLOURS.get(path) or colour(path)))
    for path, lines in TEXTS.items():
        write(path, '\n'.join(lines) + '\n')
    for name, notes in BGM.items():
        write('/mid/bgm_%s.mid' % name, midi(notes))
    for i in SE:
        write('/mid/se%02d.wav' % i, wav(2 + i % 8))


if __name__ == '__main__':
    main()
    if os.path.exists(os.path.join(HERE, 'stages.py')):
        sys.path.insert(0, HERE)
        sys.dont_write_bytecode = True
        import stages
        if hasattr(stages, 'main'):
            stages.main()
