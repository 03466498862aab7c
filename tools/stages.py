#!/usr/bin/env python3
"""Writes the stage data under src/main/resources/s/ and checks it: python3 tools/stages.py

Per stage slot <name>: .mmap .col .wpp .obj2 .pzl .txt .lyr (rooms in one stage) and <name>_<n>.sty2 chapters.
Byte layouts (big-endian, as the readers in StageManager, PathMap, GameObject and StoryManager read them):
  .mmap  byte layers, int w, int h, per layer/x/y: byte sheet, short tile, byte transform
  .col   int w, int h, per x/y: byte (-1 floor, 1 wall)
  .lyr   per x/y: byte room mask (0 always visible)
  .wpp   short nodes, per node byte cellX, byte cellY; short paths, per path byte n, n x short node
  .obj2  short count, per object byte type, short x, short y (centre - 15 px), payload (RECORD below)
  .pzl   byte count, per link short trigger id, byte n, n x short target id
  .sty2  byte actors, per actor short object id; byte events, per event byte type, byte actor, payload (EVENT below)
Object id 0 is the player (always the first record), id k the k-th other object in file order.
"""
import os, struct

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'src', 'main', 'resources', 's')

# StageManager.stageFileNames and the number of tile sheets of each slot (levelImagePaths)
SLOTS = ['stage1_1', 'stage1_2', 'stage1_3', 'stage1_4', 'stage2_1', 'stage2_2', 'stage2_3', 'stage2_4',
         'stage3_1', 'stage3_2', 'stage3_3', 'stage3_4', 'stage4_1', 'stage4_2', 'stage4_3',
         'nightmare', 'ending_bad', 'ending_good', 'ending_normal', 'wakeup']
SHEETS = dict((n, 0 if n == 'wakeup' else 2) for n in SLOTS)

# payload bytes read by readFrom of the class GameObject.createObject makes for each type
RECORD = {0: 2, 1: 7, 2: 7, 3: 1, 4: 2, 5: 0, 6: 7, 7: 4, 8: 1, 9: 2, 10: 5, 11: 1, 12: 1, 13: 7, 14: 2, 15: 7,
          16: 0, 17: 1, 18: 7, 19: 2, 20: 1, 21: 2, 22: 2, 23: 2, 24: 0, 25: 0, 26: 0, 27: 0, 28: 0, 29: 0,
          30: 0, 31: 0, 32: 0, 33: 7, 34: 2, 35: 0, 36: 2, 37: 2, 38: 0, 39: 2, 40: 2, 41: 7, 42: 1, 43: 0,
          44: 0, 45: 0, 102: 2, 103: 2}
BOSSES = (9, 14, 29, 34)
# story event type -> payload bytes after the actor index
EVENT = {0: 2, 1: 1, 2: 2, 3: 0, 4: 1, 5: 0, 6: 1, 7: 1, 8: 1, 9: 2, 10: 2, 11: 0, 12: 2, 13: 0}
STORY_ONLY = ('nightmare', 'wakeup', 'ending_bad', 'ending_good', 'ending_normal')

W, H = 16, 23           # default map size in cells (24 px)


def b(*v):
    return struct.pack('>%db' % len(v), *v)


def h(*v):
    return struct.pack('>%dh' % len(v), *v)


class Stage:
    def __init__(self, name, w=W, hgt=H):
        self.name, self.w, self.h = name, w, hgt
        self.paths, self.objs, self.links, self.chapters, self.lines = [], [], [], [], []
        self.walls, self.lyr = set(), lambda x, y: 0     # 0: no rooms, every cell always visible
        for x in range(w):
            self.walls.update([(x, 0), (x, hgt - 1)])
        for y in range(hgt):
            self.walls.update([(0, y), (w - 1, y)])
        for y in range(3, hgt - 3, 5):          # a few pillars at the far right, away from the rail
            self.walls.update([(13, y), (14, y), (13, y + 1)])

    def path(self, *cells):
        self.paths.append(list(cells))
        return len(self.paths) - 1

    def put(self, name, kind, cell, payload=b'', dx=0, dy=0):
        """Object of type `kind` centred on map cell `cell` (+dx,dy px); returns its object id."""
        assert name not in [o[0] for o in self.objs], (self.name, name)
        self.objs.append((name, kind, cell[0] * 24 + 12 + dx, cell[1] * 24 + 12 + dy, payload))
        return len(self.objs) - 1

    def id(self, name):
        return [o[0] for o in self.objs].index(name)

    def link(self, trigger, *targets):
        self.links.append((trigger, targets))

    def chapter(self, actors, *events):
        self.chapters.append((actors, events))

    def line(self, text):
        if text not in self.lines:
            self.lines.append(text)
        return self.lines.index(text)

    # ---- object records
    def player(self, cell, path=0):
        return self.put('player', 0, cell, b(path, 2))

    def spawner(self, name, kind, cell, count, interval, delay=0, hp=0, spd=0):
        return self.put(name, kind, cell, b(-1, 0, hp, spd, count, interval, delay))

    def zombie(self, name, cell, hp=0, spd=0):
        return self.put(name, 41, cell, b(-1, 0, hp, spd, 0, 0, 0))

    def mover(self, name, kind, cell, path=-1, ptype=0, dx=0, dy=0):
        return self.put(name, kind, cell, b(path, ptype), dx, dy)

    def one(self, name, kind, cell, value, dx=0, dy=0):
        return self.put(name, kind, cell, b(value), dx, dy)

    def plain(self, name, kind, cell):
        return self.put(name, kind, cell)

    def chest(self, name, kind, cell, n):
        return self.put(name, kind, cell, h(n))

    def effect(self, name, cell, mode, value=0):
        return self.put(name, 10, cell, b(mode) + struct.pack('>i', value))

    # ---- files
    def tile(self, x, y):
        if SHEETS[self.name] == 0:
            return (0, 0)
        if (x, y) in self.walls:
            return (1, 5 + (x + y) % 3)
        return (0, 1 + (x + y) % 2)

    def files(self):
        out = {}
        cells = b''.join(b(s) + h(t) + b(0) for x in range(self.w) for y in range(self.h) for s, t in [self.tile(x, y)])
        out['.mmap'] = b(1) + struct.pack('>ii', self.w, self.h) + cells
        out['.col'] = struct.pack('>ii', self.w, self.h) + b''.join(
            b(1 if (x, y) in self.walls else -1) for x in range(self.w) for y in range(self.h))
        nodes = []
        for p in self.paths:
            for c in p:
                if c not in nodes:
                    nodes.append(c)
        out['.wpp'] = (h(len(nodes)) + b''.join(b(*c) for c in nodes) + h(len(self.paths))
                       + b''.join(bytes([len(p)]) + h(*[nodes.index(c) for c in p]) for p in self.paths))
        recs = []
        for name, kind, x, y, payload in self.objs:
            assert len(payload) == RECORD[kind], (self.name, name, kind)
            recs.append(b(kind) + h(x - 15, y - 15) + payload)
        out['.obj2'] = h(len(recs)) + b''.join(recs)
        out['.pzl'] = b(len(self.links)) + b''.join(
            h(self.id(t)) + b(len(ts)) + h(*[self.id(n) for n in ts]) for t, ts in self.links)
        out['.lyr'] = b''.join(b(self.lyr(x, y)) for x in range(self.w) for y in range(self.h))
        for n, (actors, events) in enumerate(self.chapters):
            ids = [self.id(a) for a in actors]
            data = b(len(ids)) + (h(*ids) if ids else b'') + b(len(events))
            for ev in events:
                data += self.event(actors, ev)
            out['_%d.sty2' % n] = data
        out['.txt'] = ('\n'.join(self.lines or [self.name]) + '\n').encode('utf-8')
        return out

    def event(self, actors, ev):
        op, who, args = ev[0], actors.index(ev[1]), ev[2:]
        a = lambda n: actors.index(n)
        if op == 'move':            # 0 walk to node `args[1]` of path `args[0]`
            return b(0, who, *args)
        if op == 'run':             # 12 the same, running
            return b(12, who, *args)
        if op == 'talk':            # 1 / 7 / 8: dialogue line in style 0 / 1 / 2
            style = args[1] if len(args) > 1 else 0
            return b((1, 7, 8)[style], who, self.line(args[0]))
        if op == 'pose':            # 2 onSpecial(action, direction 0 down 2 left 4 up 6 right)
            return b(2, who, *args)
        if op == 'camera':          # 3 camera follows the actor
            return b(3, who)
        if op == 'attack':          # 4 actor engages the target actor until it is removed
            return b(4, who, a(args[0]))
        if op == 'blank':           # 5 world hidden / shown again
            return b(5, who)
        if op == 'chapter':         # 6 next chapter
            return b(6, who, args[0])
        if op == 'wait':            # 9 frames
            return b(9, who) + h(args[0])
        if op == 'skill':           # 10 onEvent(param, target actor)
            return b(10, who, args[0], a(args[1]))
        if op == 'result':          # 11 stage result
            return b(11, who)
        if op == 'end':             # 13 leaves the story stage
            return b(13, who)
        raise ValueError(op)


def stages():
    S = {}

    # ---- 1-1: opening scene with Sophie, zombies, a crate with a first-aid kit
    s = S['stage1_1'] = Stage('stage1_1')
    s.path((5, 15), (5, 11), (2, 11), (2, 6), (6, 6), (6, 2))
    s.path((7, 14), (8, 12))
    s.player((5, 16))
    s.mover('sophie', 21, (7, 14))
    s.spawner('zombies', 1, (8, 9), 3, 45, 2)
    s.zombie('walker', (4, 8))
    s.one('crate', 8, (4, 13), 0)
    s.one('aid', 11, (4, 13), 0)
    s.one('ammo', 12, (3, 4), 0)
    s.plain('goal', 16, (6, 2))
    s.link('crate', 'aid')
    s.chapter(['player', 'sophie'],
              ('camera', 'sophie'), ('talk', 'sophie', '罗根！这边！', 0),
              ('talk', 'player', '索菲，你没事吧？', 1), ('pose', 'sophie', 0, 2),
              ('skill', 'sophie', 1, 'player'), ('talk', 'sophie', '研究所出事了，我先去找博士。', 0),
              ('move', 'sophie', 1, 1), ('chapter', 'player', 1))
    s.chapter(['player'],
              ('camera', 'player'), ('talk', 'player', '（上键前进，瞄准范围内的敌人会被自动射击。）', 2),
              ('wait', 'player', 8))

    # ---- 1-2: weapon box, a zone that wakes a spawner, bently, silyl, a barrel, a grab
    s = S['stage1_2'] = Stage('stage1_2')
    s.path((3, 15), (3, 10), (7, 10), (7, 5), (4, 5), (4, 2))
    s.player((3, 16))
    s.one('gun', 42, (2, 12), 0)
    s.plain('zone', 5, (3, 11))
    s.spawner('samson', 33, (9, 12), 2, 60)
    s.spawner('bently', 18, (9, 7), 2, 70)
    s.spawner('silyl', 2, (1, 3), 1, 80)
    s.one('barrel', 8, (9, 9), 3)
    s.plain('grab', 44, (7, 7))
    s.plain('goal', 16, (4, 2))
    s.link('zone', 'samson')

    # ---- 1-3: branch route (left: zombies, right: items and a grab), star, bonus crate
    s = S['stage1_3'] = Stage('stage1_3')
    s.path((5, 15), (5, 10))
    s.path((5, 10), (2, 10), (2, 5), (5, 5), (5, 2))
    s.path((5, 10), (8, 10), (8, 5), (5, 5), (5, 2))
    s.player((5, 16))
    s.put('branch', 7, (5, 12), b(1, 2, 2, 6))
    s.spawner('zombies', 1, (1, 7), 3, 40)
    s.zombie('walker', (3, 7))
    s.one('ammo', 12, (9, 8), 1)
    s.one('aid', 11, (9, 6), 1)
    s.plain('grab', 28, (8, 8))
    s.one('star', 3, (7, 3), 0)
    s.one('bonus', 8, (3, 3), 5)
    s.plain('goal', 16, (5, 2))

    # ---- 1-4: boss 1; the zone sets its health and waypoint mode, adds two waypoints and wakes it
    s = S['stage1_4'] = Stage('stage1_4')
    s.path((5, 15), (5, 12), (3, 12), (3, 9), (5, 9), (5, 7))
    s.player((5, 16))
    s.one('aid', 11, (4, 13), 1)
    s.one('gun', 42, (6, 13), 4)
    s.one('ammo', 12, (2, 10), 0)
    s.plain('zone', 5, (3, 9))
    s.effect('hp', (3, 9), 4, 2)
    s.effect('phase', (3, 9), 3, 1)
    s.effect('way1', (2, 3), 1)
    s.effect('way2', (8, 5), 1)
    s.mover('boss', 9, (8, 2))
    s.plain('goal', 16, (5, 7))
    s.link('zone', 'hp', 'phase', 'way1', 'way2', 'boss')
    s.link('boss', 'goal')

    # ---- 2-1: door waking a spawner; kill lock (3 kills) whose release pops a first-aid kit
    s = S['stage2_1'] = Stage('stage2_1')
    s.path((5, 15), (5, 11), (8, 11), (8, 6), (4, 6), (4, 2))
    s.player((5, 16))
    s.one('door', 17, (5, 12), 0)
    s.spawner('zombies', 1, (2, 9), 2, 50)
    s.chest('lock', 4, (8, 8), 3)
    s.spawner('minions', 15, (11, 8), 3, 40)
    s.plain('relay', 5, (7, 4))
    s.one('aid', 11, (7, 4), 2)
    s.zombie('walker', (2, 4))
    s.plain('goal', 16, (4, 2))
    s.link('door', 'zombies')
    s.link('lock', 'minions', 'relay')
    s.link('relay', 'aid')

    # ---- 2-2: two rooms (.lyr), hidden walk, tall door, item lock, homing-shot trigger
    s = S['stage2_2'] = Stage('stage2_2', hgt=24)
    s.walls.update((x, 11) for x in range(1, 15) if x != 7)
    s.lyr = lambda x, y: 2 if y < 11 else 3 if y == 11 else 1
    s.path((4, 16), (4, 14), (7, 14), (7, 11), (7, 8), (3, 8), (3, 3))
    s.player((4, 17))
    s.one('hide', 20, (4, 15), 2)
    s.one('door', 17, (7, 11), 2)
    s.spawner('bently', 18, (11, 5), 2, 60)
    s.chest('lock', 37, (7, 9), 2)
    s.plain('relay', 5, (6, 6))
    s.one('ammo', 12, (6, 6), 1)
    s.one('aid', 11, (6, 6), 0)
    s.plain('shot', 38, (5, 8))
    s.plain('goal', 16, (3, 3))
    s.link('door', 'bently')
    s.link('lock', 'relay')
    s.link('relay', 'ammo', 'aid')

    # ---- 2-3: cart ride with drop-off onto path 2, pipe covers, an idle spawner, a grab
    s = S['stage2_3'] = Stage('stage2_3')
    s.path((5, 15), (5, 11), (3, 11), (3, 9))
    s.path((3, 9), (3, 5), (3, 2))
    s.path((6, 5), (6, 2), (9, 2))
    s.player((5, 16))
    s.plain('grab', 45, (5, 13))
    s.plain('pipe1', 24, (7, 13))
    s.plain('pipe2', 25, (1, 12))
    s.spawner('idle', 6, (8, 8), 1, 50)
    s.mover('cart', 22, (3, 9), 1, 2)
    s.put('drop', 23, (3, 5), b(2, 0), 12, 8)
    s.spawner('zombies', 1, (10, 4), 2, 50)
    s.one('ammo', 12, (8, 3), 3)
    s.plain('goal', 16, (9, 2))

    # ---- 2-4: boss 2 takes Sophie; health lock until it falls, bats, then the goal wakes
    s = S['stage2_4'] = Stage('stage2_4')
    s.path((5, 15), (5, 12), (7, 12), (7, 8), (7, 4))
    s.player((5, 16))
    s.zombie('walker', (5, 14))
    s.mover('boss', 14, (8, 12))
    s.mover('sophie', 21, (3, 12))
    s.effect('hp', (7, 11), 4, 2)
    s.effect('phase', (7, 10), 3, 2)
    s.chest('lock', 19, (7, 8), 0)
    s.spawner('bats', 13, (2, 6), 3, 60)
    s.plain('goal', 16, (7, 4))
    s.link('lock', 'goal', 'bats')
    s.chapter(['player', 'boss', 'walker', 'sophie'],
              ('pose', 'player', 0, 4), ('attack', 'player', 'walker'), ('talk', 'player', '这里也有！', 1),
              ('attack', 'boss', 'walker'), ('talk', 'boss', '嘎——！', 2), ('skill', 'boss', 0, 'sophie'),
              ('talk', 'sophie', '罗根，救我！', 0), ('camera', 'player'), ('talk', 'player', '把她放下！', 1))

    # ---- 3-1: Curien, a door of stage 3, star lock, samson, a smoke grab
    s = S['stage3_1'] = Stage('stage3_1')
    s.path((5, 15), (5, 12), (8, 12), (8, 7), (4, 7), (4, 2))
    s.path((7, 14), (10, 14))
    s.player((5, 16))
    s.mover('curien', 39, (7, 14))
    s.one('door', 17, (8, 10), 4)
    s.spawner('samson', 33, (11, 9), 2, 60)
    s.chest('lock', 36, (8, 8), 2)
    s.plain('relay', 5, (8, 5))
    s.one('star1', 3, (8, 5), 0)
    s.one('star2', 3, (8, 5), 0)
    s.plain('smoke', 35, (6, 7))
    s.plain('goal', 16, (4, 2))
    s.link('door', 'samson')
    s.link('lock', 'relay')
    s.link('relay', 'star1', 'star2')
    s.chapter(['player', 'curien'],
              ('camera', 'curien'), ('talk', 'curien', '你就是罗根？索菲被带去了地下。', 0),
              ('run', 'curien', 1, 1), ('camera', 'player'), ('talk', 'player', '等等！你是谁？', 1))

    # ---- 3-2: homing shot, boss bomb, silyl, barrels, a crate with a first-aid kit
    s = S['stage3_2'] = Stage('stage3_2')
    s.path((5, 15), (5, 10), (2, 10), (2, 5), (6, 5), (6, 2))
    s.player((5, 16))
    s.mover('shot', 103, (9, 7))
    s.mover('bomb', 102, (1, 3))
    s.spawner('silyl', 2, (8, 12), 1, 80)
    s.one('barrel1', 8, (3, 12), 4)
    s.one('barrel2', 8, (7, 8), 4)
    s.one('crate', 8, (1, 7), 7)
    s.one('aid', 11, (1, 7), 0)
    s.plain('goal', 16, (6, 2))
    s.link('crate', 'aid')

    # ---- 3-3: iron patches, door of stage 3, the lift to the goal
    s = S['stage3_3'] = Stage('stage3_3')
    s.path((5, 15), (5, 11), (8, 11), (8, 7), (5, 7), (5, 4), (5, 2))
    s.player((5, 16))
    s.plain('patch1', 30, (7, 13))
    s.plain('patch2', 31, (2, 9))
    s.plain('patch3', 32, (10, 5))
    s.one('door', 17, (8, 9), 6)
    s.spawner('bently', 18, (11, 9), 2, 60)
    s.spawner('zombies', 1, (2, 3), 2, 50)
    s.plain('lift', 26, (5, 7))
    s.plain('goal', 16, (5, 2))
    s.link('door', 'bently')

    # ---- 3-4: boss 3 and its eight holes; health lock until it falls, then the goal wakes
    s = S['stage3_4'] = Stage('stage3_4')
    s.path((5, 15), (5, 12), (5, 8), (5, 4))
    s.player((5, 16))
    s.plain('boss', 29, (6, 12))
    s.plain('zone', 5, (5, 11))
    s.effect('hp', (5, 11), 4, 2)
    holes = []
    for i, c in enumerate([(2, 7), (8, 7), (3, 5), (7, 5), (2, 10), (8, 10), (4, 3), (6, 3)]):
        holes.append('hole%d' % i)
        s.plain(holes[-1], 27, c)
    s.chest('lock', 19, (5, 8), 0)
    s.plain('goal', 16, (5, 4))
    s.link('zone', 'hp', *holes)
    s.link('lock', 'goal')
    s.chapter(['player', 'boss'],
              ('talk', 'boss', '咕噜噜……', 2), ('skill', 'boss', 0, 'player'),
              ('talk', 'player', '地底下有东西！', 1))

    # ---- 4-1: Boffin, bently and samson, a crate
    s = S['stage4_1'] = Stage('stage4_1')
    s.path((5, 15), (5, 11), (2, 11), (2, 6), (7, 6), (7, 2))
    s.path((7, 13), (9, 11))
    s.player((5, 16))
    s.mover('boffin', 40, (7, 13))
    s.spawner('bently', 18, (9, 9), 2, 60)
    s.spawner('samson', 33, (1, 4), 2, 60)
    s.one('crate', 8, (4, 8), 8)
    s.one('star', 3, (5, 4), 0)
    s.plain('goal', 16, (7, 2))
    s.link('boffin', 'bently', 'samson')
    s.chapter(['player', 'boffin'],
              ('talk', 'boffin', '我是博费恩博士。怪物的巢穴就在前面。', 0), ('talk', 'player', '博士，请躲好。', 1),
              ('wait', 'player', 10), ('move', 'boffin', 1, 1), ('camera', 'player'))

    # ---- 4-2: a zone that wakes two spawners, a weapon box, Countdown (43) as the goal
    s = S['stage4_2'] = Stage('stage4_2')
    s.path((5, 15), (5, 10), (8, 10), (8, 5), (3, 5), (3, 2))
    s.player((5, 16))
    s.plain('zone', 5, (5, 11))
    s.spawner('minions', 15, (9, 12), 3, 40)
    s.spawner('zombies', 1, (1, 8), 2, 50)
    s.one('gun', 42, (7, 8), 5)
    s.one('aid', 11, (5, 3), 2)
    s.plain('goal', 43, (3, 2))
    s.link('zone', 'minions', 'zombies')

    # ---- 4-3: boss 4; its fall wakes the goal
    s = S['stage4_3'] = Stage('stage4_3')
    s.path((5, 15), (5, 11), (3, 11), (3, 8), (5, 8), (5, 7))
    s.player((5, 16))
    s.mover('boss', 34, (8, 12))
    s.one('aid', 11, (4, 12), 2)
    s.effect('hp', (3, 10), 4, 2)
    s.effect('phase', (3, 9), 3, 1)
    s.plain('goal', 16, (5, 7))
    s.link('boss', 'goal')
    s.chapter(['player', 'boss'],
              ('camera', 'boss'), ('talk', 'boss', '你终于来了，人类。', 2), ('camera', 'player'),
              ('talk', 'player', '索菲在哪里？', 0))

    # ---- prologue: nightmare, then wakeup
    s = S['nightmare'] = Stage('nightmare')
    s.path((5, 15), (5, 12), (5, 9))
    s.player((5, 16))
    s.zombie('walker', (5, 10))
    s.chapter(['player', 'walker'],
              ('blank', 'player'), ('talk', 'player', '……又是那个梦。', 2), ('blank', 'player'),
              ('run', 'player', 0, 1), ('pose', 'player', 0, 4), ('attack', 'player', 'walker'),
              ('talk', 'player', '这些家伙到底是从哪里来的？', 0), ('chapter', 'player', 1))
    s.chapter(['player'],
              ('move', 'player', 0, 2), ('wait', 'player', 20), ('talk', 'player', '索菲？是你吗？', 1),
              ('blank', 'player'), ('talk', 'player', '啊——！', 2), ('end', 'player'))

    s = S['wakeup'] = Stage('wakeup')
    s.path((5, 12), (5, 10))
    s.player((5, 13))
    s.chapter(['player'],
              ('talk', 'player', '……', 2), ('talk', 'player', '原来只是一场梦。', 0), ('wait', 'player', 15),
              ('talk', 'player', '索菲还在研究所等我。出发吧。', 1), ('end', 'player'))

    # ---- endings (tier 0 bad, 1 normal, 2 good)
    s = S['ending_bad'] = Stage('ending_bad')
    s.path((5, 15), (5, 12))
    s.path((7, 12), (10, 9))
    s.player((5, 16))
    s.mover('sophie', 21, (7, 12))
    s.chapter(['player', 'sophie'],
              ('move', 'player', 0, 1), ('talk', 'sophie', '罗根……对不起，我得走了。', 0), ('pose', 'sophie', 0, 6),
              ('move', 'sophie', 1, 1), ('talk', 'player', '索菲！', 1), ('result', 'player'), ('end', 'player'))

    s = S['ending_normal'] = Stage('ending_normal')
    s.path((5, 15), (5, 12))
    s.path((7, 12), (6, 12))
    s.player((5, 16))
    s.mover('sophie', 21, (7, 12))
    s.chapter(['player', 'sophie'],
              ('move', 'player', 0, 1), ('run', 'sophie', 1, 1), ('talk', 'sophie', '我们出来了！', 0),
              ('talk', 'player', '总算结束了。', 1), ('end', 'player'))

    s = S['ending_good'] = Stage('ending_good')
    s.path((5, 15), (5, 12))
    s.path((7, 12), (6, 12))
    s.player((5, 16))
    s.mover('sophie', 21, (7, 12))
    s.mover('curien', 39, (3, 11))
    s.chapter(['player', 'sophie', 'curien'],
              ('move', 'player', 0, 1), ('move', 'sophie', 1, 1), ('skill', 'sophie', 2, 'player'),
              ('talk', 'sophie', '谢谢你，罗根。大家都得救了。', 0), ('camera', 'curien'),
              ('talk', 'curien', '研究所的资料也保住了。', 0), ('camera', 'player'),
              ('talk', 'player', '回家吧。', 1), ('end', 'player'))

    for n in SLOTS:
        if not S[n].chapters:       # GameScene loads chapter 0 of every stage; an empty chapter plays nothing
            S[n].chapter([])
            S[n].line('第%s章 第%s关' % tuple('一二三四'[int(c) - 1] for c in n[5:].split('_')))
    return [S[n] for n in SLOTS]


# ------------------------------------------------------------------ checker

class Reader:
    def __init__(self, data, what):
        self.data, self.pos, self.what = data, 0, what

    def take(self, fmt):
        v = struct.unpack_from('>' + fmt, self.data, self.pos)
        self.pos += struct.calcsize('>' + fmt)
        return v if len(v) > 1 else v[0]

    def done(self):
        assert self.pos == len(self.data), '%s: %d of %d bytes read' % (self.what, self.pos, len(self.data))


def check(stage, files):
    n = stage.name
    r = Reader(files['.mmap'], n + '.mmap')
    layers, w, hh = r.take('b'), r.take('i'), r.take('i')
    assert layers == 1 and w >= 11 and hh >= 14, n
    tiles = [[r.take('bhb') for y in range(hh)] for x in range(w)]
    r.done()
    for col in tiles:
        for sheet, tile, tr in col:
            assert tr == 0 and (SHEETS[n] == 0 and tile == 0 or 0 <= sheet < SHEETS[n] and 1 <= tile <= 15), n
    r = Reader(files['.col'], n + '.col')
    assert r.take('ii') == (w, hh)
    grid = [[r.take('b') for y in range(hh)] for x in range(w)]
    r.done()
    floor = lambda x, y: 0 <= x < w and 0 <= y < hh and grid[x][y] == -1
    if '.lyr' in files:
        r = Reader(files['.lyr'], n + '.lyr')
        [r.take('b') for i in range(w * hh)]
        r.done()

    r = Reader(files['.wpp'], n + '.wpp')
    nodes = [r.take('bb') for i in range(r.take('h'))]
    paths = []
    for i in range(r.take('h')):
        paths.append([r.take('h') for j in range(r.take('B'))])
    r.done()
    assert all(0 <= i < len(nodes) for p in paths for i in p), n
    # the camera must not rest on the right/bottom map edge, where a screen shake reads past the map
    cam_ok = lambda x, y: x <= w * 24 - 124 and y <= hh * 24 - 134
    for x, y in nodes:
        assert floor(x, y) and cam_ok(x * 24 + 12, y * 24 + 12), (n, 'node', x, y)

    r = Reader(files['.obj2'], n + '.obj2')
    objs = []
    for i in range(r.take('h')):
        kind, x, y = r.take('b'), r.take('h'), r.take('h')
        payload = r.data[r.pos:r.pos + RECORD[kind]]
        r.pos += RECORD[kind]
        objs.append((kind, x + 15, y + 15, payload))
    r.done()
    assert objs[0][0] == 0 and all(o[0] != 0 for o in objs[1:]), n
    assert objs[0][3][0] < len(paths) and cam_ok(objs[0][1], objs[0][2]), n
    kinds = [o[0] for o in objs]
    for kind, x, y, p in objs:
        assert 0 <= x < w * 24 and 0 <= y < hh * 24, (n, kind)
        if kind in (1, 2, 6, 13, 15, 18, 33, 41):
            v = struct.unpack('>7b', p)
            assert floor(x // 24, y // 24) and v[2] in (0, 1, 2) and v[3] in (0, 1, 2) and (kind == 41 or v[4] >= 1), (n, kind)
        if kind in (9, 10, 27, 29):
            assert floor(x // 24, y // 24), (n, kind)
        if kind == 10:
            assert any(k in BOSSES for k in kinds), (n, 'EffectTrigger needs a boss')
        if kind in (22, 7, 23):
            v = struct.unpack('>%db' % len(p), p)
            assert all(0 <= i < len(paths) for i in {22: v[:1], 7: v[:2], 23: v[:1]}[kind]), (n, kind)
    assert n in STORY_ONLY or 16 in kinds or 43 in kinds, (n, 'no goal')

    r = Reader(files['.pzl'], n + '.pzl')
    for i in range(r.take('b')):
        t, cnt = r.take('h'), r.take('b')
        targets = [r.take('h') for j in range(cnt)]
        assert 1 <= t < len(objs) and all(1 <= j < len(objs) and objs[j][0] != 41 for j in targets), n
    r.done()

    nlines = len(files['.txt'].decode('utf-8').split('\n')) - 1
    assert all(l for l in files['.txt'].decode('utf-8').split('\n')[:-1]), n
    used, ends = set(), []
    chapters = sorted(k for k in files if k.endswith('.sty2'))
    for k in chapters:
        r = Reader(files[k], n + k)
        actors = [r.take('h') for i in range(r.take('b'))]
        assert all(0 <= a < len(objs) for a in actors), (n, k)
        last = None
        for i in range(r.take('b')):
            op, who = r.take('b'), r.take('b')
            args = r.data[r.pos:r.pos + EVENT[op]]
            r.pos += EVENT[op]
            assert 0 <= who < len(actors), (n, k, op)
            if op in (1, 7, 8):
                assert args[0] < nlines, (n, k)
            if op in (4, 10):
                assert args[-1] < len(actors), (n, k)
            if op in (0, 12):
                assert args[0] < len(paths) and args[1] < len(paths[args[0]]), (n, k)
            if op == 6:
                assert '_%d.sty2' % args[0] in files, (n, k)
            if op == 3:
                o = objs[actors[who]]
                assert cam_ok(o[1], o[2]), (n, k, 'camera')
            used.add(op)
            last = op
        r.done()
        ends.append(last)
    if n in STORY_ONLY:
        assert 13 in ends, (n, 'no chapter ends with FlagEvent')
    return set(kinds), used


def main():
    all_kinds, all_events = set(), set()
    os.makedirs(OUT, exist_ok=True)
    for stage in stages():
        files = stage.files()
        kinds, events = check(stage, files)
        all_kinds |= kinds
        all_events |= events
        for ext, data in files.items():
            with open(os.path.join(OUT, stage.name + ext), 'wb') as f:
                f.write(data)
    missing = set(RECORD) - all_kinds
    assert not missing, 'object types never placed: %s' % sorted(missing)
    assert all_events == set(EVENT), 'story types never used: %s' % sorted(set(EVENT) - all_events)
    print('stages: %d slots written and checked' % len(SLOTS))


if __name__ == '__main__':
    main()
